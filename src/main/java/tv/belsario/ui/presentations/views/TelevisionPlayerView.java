/*
 * Abstract FrameLayout for a television player panel whose look follows a UiState. Every
 * constructor starts in DEFAULT without calling showDefault, so subclasses get no show call until
 * setUiState. setUiState stores the state and then dispatches to one of four abstract show
 * methods, which subclasses implement with the poster, icon and panel setters.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;

import tv.belsario.utils.ICommandCallback;

public abstract class TelevisionPlayerView extends FrameLayout {
  public enum UiState {
    CONNECTED, CONNECTING_TO_DEVICE, DEFAULT, POWERING_ON_DEVICE;

    /**
     * Each call returns a new array of the four constants in declaration order.
     */
    public static UiState[] allStates() {
      return new UiState[] {
          CONNECTED, CONNECTING_TO_DEVICE, DEFAULT, POWERING_ON_DEVICE
      };
    }
  }

  public final float dimAlpha = 0.65f;

  public UiState uiState;

  public TelevisionPlayerView(Context context) {
    super(context);
    uiState = UiState.DEFAULT;
  }

  public TelevisionPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    uiState = UiState.DEFAULT;

  }

  public TelevisionPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    uiState = UiState.DEFAULT;
  }

  /**
   * The four-argument FrameLayout constructor exists only from API 21, hence the TargetApi mark.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TelevisionPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    uiState = UiState.DEFAULT;
  }

  public abstract void setTelevisionPosterImage(String posterUrl);

  public abstract void setPosterImageWithCallback(String posterUrl, ICommandCallback<Boolean> callback);

  public abstract void setTelevisionPosterImage(Drawable d);

  public abstract void setTelevisionIcon(Drawable d);

  public abstract void setPanelBackground(Drawable d, @ColorRes int colorRes);

  public abstract void setPanelBackgroundAlpha(Drawable d, @ColorRes int colorRes, float alpha);

  public abstract void showConnecting();

  public abstract void showConnected();

  public abstract void showDefault();

  public abstract void showPoweringOn();

  public abstract void resetViews();

  public void setUiState(UiState uiState) {
    // The state is stored before the show call, so show methods can read uiState. A null state
    // throws NullPointerException at the switch, after it has already been stored.
    this.uiState = uiState;
    switch (uiState) {
      case CONNECTED:
        showConnected();
        break;
      case CONNECTING_TO_DEVICE:
        showConnecting();
        break;
      case POWERING_ON_DEVICE:
        showPoweringOn();
        break;
      case DEFAULT:
      default:
        showDefault();
    }
  }
}
