/*
 * Hosts the card UI in one activity: on create it applies an optional theme, inflates the layout,
 * attaches itself to the shared layout settings and runs pending transactions when the launching
 * intent asks for them. Each resume reapplies the screen orientation and handles the current
 * intent once, first as a deep link to a video and otherwise as a cast notification tap, then
 * marks it so later resumes skip it. Key events fan out to registered views before normal
 * dispatch, and back presses go to the shared settings. Teardown runs in onPause when finishing,
 * or else in onDestroy.
 */
package tv.belsario.api;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import activity.LayoutsHolder;
import app.discovery2.DiscoveryManager2;
import app.imaging.ViewHelper;
import app.ui.DismissMenuHelper;

import tv.belsario.R;
import tv.belsario.utils.Logger;

/** Hosts Belsario UI.
 */
public class RemoteActivity extends AppCompatActivity {

  public static final String TAG = "RemoteActivity";

  /**
   * Set on an intent once handleLaunchIntent has processed it, so the same intent is not handled
   * again on a later resume.
   */
  public static final String DUPLICATE_LAUNCH_EXTRA = "tv.belsario.launcher.duplicate";

  public static final String EXTRA_PENDING_TRANSACTION =
      "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";

  // Extra used to mark the source of the incoming intent.
  public static final String EXTRA_SOURCE =
      "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";

  /**
   * Views that receive every key event before the activity's own dispatch; cleared during
   * teardown.
   */
  public List<View> keyEventListeners = new ArrayList<>();
  /**
   * True once onPause has done the teardown, so onDestroy skips it; reset on each resume.
   */
  public boolean clearingPerformed = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.v(TAG, "OnCreate");
    int belsarioTheme = BelsarioContext.getInstance().getTheme();
    // Zero means no theme was supplied, so setTheme is skipped and the activity keeps its declared
    // theme.
    if (belsarioTheme != 0) {
      this.setTheme(belsarioTheme);
    }
    setContentView(R.layout.vzb_activity_remote);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    final ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    LayoutsHolder.getSettings().setActivity(this);
    // Runs after setActivity, so the settings object is already attached to this activity.
    handlePendingTransaction();
  }

  @Override
  public void onNewIntent(Intent newIntentArgs) {
    super.onNewIntent(newIntentArgs);
    Logger.v(TAG, "OnNewIntent");
    // Storing the new intent lets handleLaunchIntent, which runs in the onResume that follows,
    // read it instead of the first intent.
    setIntent(newIntentArgs);
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.v(TAG, "OnResume");
    updateRequestedOrientation();
    handleLaunchIntent();
    this.clearingPerformed = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.v(TAG, "OnPause isFinishing = " + isFinishing() + " isClearingPerformed = " + this.clearingPerformed);
    // Disable the activity transition animation
    overridePendingTransition(0, 0);
    // Teardown runs here only when the activity is finishing; an ordinary pause leaves listeners
    // and registration in place.
    if (isFinishing()) {
      Logger.v(TAG, "onPause - the activity is finishing, do clear things here");
      this.keyEventListeners.clear();
      LayoutsHolder.getSettings().detachActivity();
      DiscoveryManager2.getInstance().onBelsarioUIHidden();
      this.clearingPerformed = true;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.v(TAG, "OnDestroy - clearing things based on isClearingPerformed = " + this.clearingPerformed);
    // Covers destruction without a finishing pause, such as a configuration change, so the
    // teardown steps run once for the pair of callbacks.
    if (!clearingPerformed) {
      Logger.v(TAG, "onDestroy - do clear things here");
      this.keyEventListeners.clear();
      LayoutsHolder.getSettings().detachActivity();
      DiscoveryManager2.getInstance().onBelsarioUIHidden();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    DismissMenuHelper.addDismissMenuItem(this, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Both the home button and the dismiss item behave like the back key.
    if ((android.R.id.home == id) || (R.id.menu_item_dismiss == id)) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void registerKeyEventListener(View h) {
    this.keyEventListeners.add(h);
  }

  public void unregisterKeyEventLister(View h) {
    this.keyEventListeners.remove(h);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    boolean keyEventHandled = false;
    for (View v : this.keyEventListeners) {
      // The |= evaluates every view even after one returns true, so every listener sees each
      // event; super runs only if none handled it.
      keyEventHandled |= v.dispatchKeyEvent(e);
    }

    return keyEventHandled || super.dispatchKeyEvent(e);
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back handling rests entirely with the settings object.
    LayoutsHolder.getSettings().onBackPressed();
  }

  public final void handlePendingTransaction() {
    final Intent intent = getIntent();
    final Bundle extras = intent.getExtras();
    if (extras != null) {
      // getBoolean returns false when the key is absent, so only intents that set this extra to
      // true trigger execution.
      if (extras.getBoolean(EXTRA_PENDING_TRANSACTION)) {
        LayoutsHolder.getSettings().executePendingTransactions();
        extras.remove(EXTRA_PENDING_TRANSACTION);
      }
    }
  }

  public final void handleLaunchIntent() {
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if ((extras != null) && (extras.getBoolean(DUPLICATE_LAUNCH_EXTRA))) {
      Logger.d(TAG, "Saw duplicate intent");
      return;
    }

    // The deep link check runs first; only an intent that is not a deep link reaches the
    // notification check.
    boolean handled = handleDeepLinkIntent(intent);
    if (handled) {
      Logger.d(TAG, "Handling new intent as deeplink");
    } else {
      handled = handleCastNotificationIntent(intent);
      if (handled) {
        Logger.d(TAG, "Handling new intent as cast notification tap");
      }
    }

    // Reset the intent and mark it to prevent duplication
    intent.setAction("");
    intent.putExtra(DUPLICATE_LAUNCH_EXTRA, true);
  }

  public final boolean handleCastNotificationIntent(@NonNull Intent intent) {
    Bundle extras = intent.getExtras();
    // Any intent without EXTRA_SOURCE, including one with no extras, counts as a notification tap
    // and dismisses smart help; only intents carrying that extra return false.
    if (extras != null && extras.containsKey(EXTRA_SOURCE)) {
      return false;
    }
    BelsarioContext.getInstance().dismissSmartHelp(this);
    return true;
  }

  public final boolean handleDeepLinkIntent(Intent intent) {
    String action = intent.getAction();
    // Compares ignoring case; other actions, including the empty action set after handling, are
    // not deep links.
    if (action == null || !action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
      return false;
    }
    Uri uri = intent.getData();
    if (uri != null) {
      String lastSegment = uri.getLastPathSegment();
      Logger.d(TAG, "From DeepLink: " + uri.toString() + " host: " + uri.getHost() + " path: " + uri.getPath() + " video:" + lastSegment);

      String pathString = uri.getPath();
      // Accepts only single-segment paths: "/abc" has last segment "abc" and matches, while
      // "/a/abc" is compared with "/abc" and fails, returning false.
      if (!TextUtils.isEmpty(pathString) && pathString.equals("/" + lastSegment)) {
        LayoutsHolder.getPrimaryManager().createEntryPointManager().onDeepLink(lastSegment, this);
        return true;
      }
    }
    return false;
  }

  public final void updateRequestedOrientation() {
    // Small screens are locked to portrait; tablets get sensor landscape only when the config flag
    // is on, and in every other case the requested orientation is left unchanged.
    if (ViewHelper.isSmallScreen(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (ViewHelper.isTablet(this) && LayoutsHolder.getLayoutsConfig().getForceTabletLandscapeOrientation()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
  }
}
