/*
 * Resolves theme attributes into colours, drawables, integers and booleans, and tints drawables
 * with them. Fetches remote images through the shared async HTTP client, downsamples them and
 * caches them in BitmapCache by URL. Maps a device's type, model name and on-state to icon and
 * colour resources. Reads orientation and screen-size class, and captures an activity's content
 * view as a bitmap.
 */
package app.imaging;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import java.util.HashMap;

import app.device.DeviceInstance;
import tv.belsario.R;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ViewHelper {

    public static final String LOG_TAG = "f";

    /**
     * This value is used as both the required width and height. For a 1200x1200 image, the half
     * sides are 600. 600/1 >= 300 gives a sample size of 2, and 600/2 >= 300 gives 4. 600/4 is
     * below 300, so sampling stops at 4 and the image decodes to 300x300.
     */
    public static final int DECODE_SIZE = 300;

    public static void tintDrawable(Context context, Drawable drawable, int colorAttrResId) {
        // Without mutate(), the filter would also tint other drawables that share this resource's
        // constant state. SRC_ATOP keeps the drawable's own alpha and replaces its colour with the
        // tint.
        drawable.mutate().setColorFilter(resolveThemeColor(context, colorAttrResId), PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintDrawableWithAlpha(Context context, Drawable drawable, int colorAttrResId, int alphaAttrResId) {
        int tintAttrColor = resolveThemeColor(context, colorAttrResId);
        // setAlpha expects a value from 0 to 255, so the theme integer must lie in that range. A
        // missing attribute yields 0, which makes the drawable fully transparent.
        int alphaAttrColor = resolveThemeInteger(context, alphaAttrResId);
        drawable.mutate().setColorFilter(tintAttrColor, PorterDuff.Mode.SRC_ATOP);
        drawable.mutate().setAlpha(alphaAttrColor);
        Logger.v(LOG_TAG, "TINTING DRAWABLE - COLOR =" + tintAttrColor + " ALPHA = " + alphaAttrColor);
    }

    public static int resolveThemeColor(Context context, int colorAttrResId) {
        TypedValue attrValue = new TypedValue();
        // References are followed to the final value. The raw data is returned as the colour, so
        // an unresolved attribute yields 0 (transparent black).
        context.getTheme().resolveAttribute(colorAttrResId, attrValue, true);
        return attrValue.data;
    }

    public static Drawable resolveThemeDrawable(Context context, int drawableAttrResId) {
        int[] attrs = new int[]{drawableAttrResId};
        // The array has one attribute, so index 0 reads it. If the theme lacks the attribute,
        // getDrawable returns null.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        Drawable drawable = ta.getDrawable(0);
        return drawable;
    }

    public static int resolveThemeInteger(Context context, int intAttrResId) {
        int[] attrs = new int[]{intAttrResId};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Falls back to 0 when the theme does not define the attribute.
        return ta.getInteger(0, 0);
    }

    public static boolean resolveThemeBoolean(Context context, int intAttrResId) {
        int[] attrs = new int[]{intAttrResId};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Falls back to false when the theme does not define the attribute.
        return ta.getBoolean(0, false);
    }

    public static void loadImageInto(final ImageView imageView, final String url) {
        // First attempt to get it from our memory cache
        Bitmap cachedBitmap = BitmapCache.getInstance().get(url);
        // On a cache hit, the image is set synchronously and no request is made.
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            // Only image content types are requested.
            headers.put("Accept", "image/*");
            AsyncHttp.getInstance().get(url,
                    headers,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                Logger.d(LOG_TAG, "Setting image view");
                                Bitmap bitmap = BitmapUtil.decodeSampledBytes(responseBody, DECODE_SIZE, DECODE_SIZE);
                                // The bitmap is cached before display, so later calls for the same
                                // URL skip the network. A null decode result makes LruCache.put
                                // throw, and the catch then skips setImageBitmap.
                                BitmapCache.getInstance().put(url, bitmap);
                                imageView.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Failures are only logged, and the view keeps whatever image it
                            // already had.
                            Logger.d(LOG_TAG, "failed to fetch image: " + error);
                        }
                    });
        }

    }

    public static void loadBitmap(final String url, final ICommandCallback<Bitmap> callback) {
        // First attempt to get it from our memory cache
        Bitmap cachedBitmap = BitmapCache.getInstance().get(url);
        if (cachedBitmap != null) {
            // The callback must be non-null here. Only the network path checks it.
            callback.onSuccess(cachedBitmap);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "image/*");
            AsyncHttp.getInstance().get(url,
                    headers,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                Logger.d(LOG_TAG, "fetched image!");
                                Bitmap bitmap = BitmapUtil.decodeSampledBytes(responseBody, DECODE_SIZE, DECODE_SIZE);
                                BitmapCache.getInstance().put(url, bitmap);
                                // A null callback is allowed on the network path: the image is
                                // still fetched and cached.
                                if (callback != null)
                                    callback.onSuccess(bitmap);
                            } catch (Exception e) {
                                if (callback != null) {
                                    // Decode and cache errors are reported as GENERIC_ERROR with
                                    // the exception's message.
                                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Logger.d(LOG_TAG, "failed to fetch image: " + error);
                            if (callback != null) {
                                // If no Throwable is supplied, a fixed message is reported
                                // instead.
                                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", error != null ? error.getLocalizedMessage() : "Unknown error getting Image Async"));
                            }
                        }
                    });
        }

    }


    public static int getDeviceIconRes(DeviceInstance deviceInstance) {
        // Any device type without a case here gets the default logo.
        int res = R.drawable.vzb_belsario_logo;
        switch (deviceInstance.getDeviceType()) {
            case ANDROID:
                res = R.drawable.vzb_ic_phone;
                break;
            case CHROMECAST:
                // The model-name checks lower-case the name and test for substrings, so modelName
                // must be non-null for these types. For every branch, isOn() picks the active or
                // inactive icon.
                if (deviceInstance.modelName.toLowerCase().contains("nexus")) {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_nexus_active : R.drawable.vzb_ic_nexus_inactive;
                } else {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_googlecast_active : R.drawable.vzb_ic_googlecast_inactive;
                }
                break;
            case ROKU:
            case TEST_DEVICE:
                // The checks run in order. A model name containing both substrings gets the first
                // matching icon.
                if (deviceInstance.modelName.toLowerCase().contains("stick")) {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_roku_stick_active : R.drawable.vzb_ic_roku_stick_inactive;
                } else if (deviceInstance.modelName.toLowerCase().contains("tcl")) {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_tcl_active : R.drawable.vzb_ic_tcl_inactive;
                } else {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_roku_active : R.drawable.vzb_ic_roku_inactive;
                }
                break;
            case FIRETV:
                if (deviceInstance.modelName.toLowerCase().contains("stick")) {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_firetv_stick_active : R.drawable.vzb_ic_firetv_stick_inactive;
                } else {
                    res = deviceInstance.isOn() ? R.drawable.vzb_ic_firetv_active : R.drawable.vzb_ic_firetv_inactive;
                }
                break;
            case LG_NETCAST:
            case LG_WEBOS:
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_lg_active : R.drawable.vzb_ic_lg_inactive;
                break;
            case SAMSUNGTV_SMART:
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_samsung_active : R.drawable.vzb_ic_samsung_inactive;
                break;
            case SAMSUNGTV_TIZEN:
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_samsung_active : R.drawable.vzb_ic_samsung_inactive;
                break;
            case SONY_BDP:
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_sony_bdp_active : R.drawable.vzb_ic_sony_bdp_inactive;
                break;
            case SONYTV_2014:
            case SONY_ANDROID_TV:
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_sony_active : R.drawable.vzb_ic_sony_inactive;
                break;
            case VIZIO:
            case VIZIO_PELMENIX:
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_vizio_active : R.drawable.vzb_ic_vizio_inactive;
                break;
            case XBOX_ONE:
                // As the last case, this needs no break.
                res = deviceInstance.isOn() ? R.drawable.vzb_ic_xbox_one_active : R.drawable.vzb_ic_xbox_one_inactive;
        }

        return res;
    }

    @ColorRes
    public static int getDeviceColorRes(DeviceInstance deviceInstance) {
        // Any type not listed below, including ANDROID, keeps this default selector.
        int res = R.color.vzb_device_phone_selector;
        switch (deviceInstance.getDeviceType()) {
            case ROKU:
                res = R.color.vzb_device_roku_selector;
                break;
            case FIRETV:
                res = R.color.vzb_device_firetv_selector;
                break;
            case CHROMECAST:
                res = R.color.vzb_device_chromecast_selector;
                break;
            case LG_NETCAST:
            case LG_WEBOS:
                res = R.color.vzb_device_lg_selector;
                break;
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                res = R.color.vzb_device_samsung_selector;
                break;
            case SONY_BDP:
                res = R.color.vzb_device_sony_bdp_selector;
                break;
        }

        return res;
    }

    public static int withAlpha(double a, int rgb) {
        // The alpha fraction is scaled to 0–255 and truncated. For example, withAlpha(0.5,
        // 0xFF3366) gives alpha 127 with the same red, green and blue channels.
        return Color.argb((int) (a * 255), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    public static boolean isPortrait(Context context) {
        if (context != null) {
            // A null context makes this and the next three checks return false.
            return context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT;
        }

        return false;
    }

    public static boolean isLandscape(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE;
        }

        return false;
    }

    public static boolean isSmallScreen(Context context) {
        if (context != null) {
            // The threshold is 600 dp. For a non-null context, isSmallScreen and isTablet always
            // return opposite values.
            return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        }

        return false;
    }


    public static boolean isTablet(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        return false;
    }

    @Nullable
    public static Bitmap captureScreenshot(@Nullable Activity activity) {
        if (activity != null) {
            // get the content view under the root view
            View contentView = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
            // Enables the content view's drawing cache so it can be read as a bitmap. Zero specs
            // for measure() are UNSPECIFIED in both directions.
            contentView.setDrawingCacheEnabled(true);
            contentView.measure(0, 0);

            // The bitmap is created before the cache is disabled, because disabling it discards
            // the drawing cache.
            Bitmap bitmap = Bitmap.createBitmap(contentView.getDrawingCache());
            contentView.setDrawingCacheEnabled(false);
            return bitmap;
        }

        return null;
    }
}
