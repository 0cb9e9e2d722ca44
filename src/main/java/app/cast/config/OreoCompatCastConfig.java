/*
 * Forces the interstitial layout for the home, smart play, device, notification and switch cards
 * when the device runs exactly API level 26. Otherwise it defers to DelegatingCastConfig, which
 * asks the delegate or uses its fallbacks, and all other values pass through unchanged.
 */
package app.cast.config;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

public class OreoCompatCastConfig extends DelegatingCastConfig {

    public OreoCompatCastConfig(@Nullable UiConfigProvider delegate) {
        super(delegate);
    }

    public final boolean isOreoDevice() {
        // Strict equality means API level 27 (O_MR1) and later, as well as earlier levels, return
        // false; the check runs again on every layout call.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getHomeCardLayout() {
        return  isOreoDevice() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getHomeCardLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout(){
        return isOreoDevice() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getSmartPlayCardLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceCardLayout() {
        return isOreoDevice() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getDeviceCardLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getNotificationCardLayout() {
        return isOreoDevice() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getNotificationCardLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSwitchCardLayout() {
        return isOreoDevice() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getSwitchCardLayout();
    }

}
