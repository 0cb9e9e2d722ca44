/*
 * Adds a dismiss action to an action bar menu when the theme's vzb_actionBarShowDismissXButton
 * flag is true. The icon is a StateListDrawable that tints the same dismiss image with the
 * secondary colour when pressed and with the menu item colour otherwise. Any exception along the
 * way is caught and logged as a warning, so a missing theme attribute or resource ends the method
 * without crashing.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.utils.Logger;
import app.imaging.ViewHelper;

public class DismissMenuHelper {
    public static void addDismissMenuItem(Activity activity, Menu menu) {
        try {
            // Show dismiss x button
            boolean showDismissXButton = ViewHelper.resolveThemeBoolean(activity, R.attr.vzb_actionBarShowDismissXButton);
            // Menu item color is used for the icon in its normal state
            int actionBarMenuItemColor = ViewHelper.resolveThemeColor(activity, R.attr.vzb_actionBarMenuItemColor);
            // Secondary color is used for the icon when pressed
            int secondaryColor = ViewHelper.resolveThemeColor(activity, R.attr.vzb_secondaryColor);

            StateListDrawable drawable = new StateListDrawable();

            Drawable drawablePressed = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss);
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same resource. SRC_ATOP colours only the icon's opaque pixels.
            drawablePressed.mutate().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
            drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

            Drawable drawableNormal = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss);
            drawableNormal.mutate().setColorFilter(actionBarMenuItemColor, PorterDuff.Mode.SRC_ATOP);
            // The empty state set matches every state, so it must be added after the pressed
            // entry, since StateListDrawable uses the first matching entry.
            drawable.addState(new int[0], drawableNormal);

            if (showDismissXButton) {
                // accessibility string
                String accessibilityStr = "";
                if (activity != null) {
                    Resources resources = activity.getResources();
                    accessibilityStr = resources.getString(R.string.vzb_accessibility_dismiss);
                }

                menu.add(0, R.id.menu_item_dismiss, 0, accessibilityStr).setIcon(drawable).
                        setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception ignored) {
            Logger.w("Belsario", "ActionBar menu resource id not found");
        }
    }
}
