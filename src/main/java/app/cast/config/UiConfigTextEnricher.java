/*
 * Turns raw config copy into display text. enrich swaps the device type and app name placeholders
 * on a plain String, then applyIconSpans replaces each token listed in ICONS with a space carrying
 * an ImageSpan from createIconSpan. enrichForScreen runs enrich and then fills tokens from a given
 * device, while replaceAllText and replaceMap are standalone helpers that touch no state. Labels
 * and resources come from the application context, tint colors from the activity LayoutsHolder
 * currently reports.
 */
package app.cast.config;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import app.imaging.ViewHelper;
import tv.belsario.R;
import tv.belsario.utils.Logger;

public final class UiConfigTextEnricher {

    public static final String TAG = "UiConfigTextEnricher";

    // Enrichment rules keyed by the raw markup token found in copy.
    public static final Map<String, IconSpec> ICONS = new HashMap<String, IconSpec>() {{
        // ICONS is public, static and mutable, so anything put into it changes applyIconSpans for
        // every enricher.
        put("<icon_cast>", new IconSpec(R.drawable.vzb_ic_media_route_off_mono_dark, R.attr.vzb_tertiaryColor));
    }};

    @NonNull
    public final Context appContext;

    public UiConfigTextEnricher(@NonNull Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }

    @NonNull
    public CharSequence enrich(@Nullable CharSequence source) {
        CharSequence result = source != null ? source : "";

        // Empty text has nothing to replace.
        if (TextUtils.isEmpty(result)) {
            return result;
        }

        // Placeholders are replaced on a String, which drops any spans already on the source;
        // icons are added afterwards. Example: Cast with <app_name> <icon_cast> becomes Cast with
        // the app label followed by a space carrying the cast icon.
        String updated = result.toString()
                .replace("<remote_device_screen_type>", getDeviceTypeName())
                .toString()
                .replace("<app_name>", getAppName());

        return applyIconSpans(updated);
    }

    @NonNull
    public String enrichForScreen(@Nullable String source, @Nullable DeviceInstance device) {
        // Fills the screen placeholders from the given device.
        String safeSource = source != null ? source : "";
        if (TextUtils.isEmpty(safeSource)) {
            return safeSource;
        }

        // After enrich, toString leaves a space where each icon was; without a device the screen
        // tokens stay in the text literally.
        String enriched = enrich(safeSource).toString();

        if (device != null) {
            // A device without a display name falls back to TV; one without a friendly name has
            // the token removed.
            if (device.getDeviceType().getDisplayName() != null) {
                enriched = enriched.replace("<screen_device_type>", device.getDeviceType().getDisplayName());
            } else {
                enriched = enriched.replace("<screen_device_type>", "TV");
            }

            if (device.friendlyName != null ) {
                enriched = enriched.replace("<screen_friendly_name>", device.friendlyName);
            } else {
                enriched = enriched.replace("<screen_friendly_name>", "");
            }
        }
        return enriched;
    }

    @NonNull
    public String replaceAllText(@Nullable String input, @Nullable String hookWord, @Nullable String replacement) {
        // Regex replacement; skipped when the pattern or the replacement is empty.
        String text = input != null ? input : "";

        if (TextUtils.isEmpty(hookWord)) {
            return text;
        }

        if (text.length() > 0 && !TextUtils.isEmpty(replacement)) {
            // hookWord is a regular expression and replacement treats $ and backslash specially:
            // hookWord a+ with replacement o turns caaat into cot.
            return text.replaceAll(hookWord, replacement);
        }
        return text;
    }

    public String replaceMap(@Nullable String input, Map<String, String> hashMap) {
        String text = input != null ? input : "";

        if (!TextUtils.isEmpty(text)) {
            // Each key is replaced on the result of the previous one, so a value containing
            // another key may be rewritten again depending on iteration order. Example: {<a>: x}
            // turns <a>-<a> into x-x.
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                text = text.toString().replace(entry.getKey(), entry.getValue());
            }
        }

        return text;
    }

    @NonNull
    public final String getDeviceTypeName() {
        String deviceType = "local device";

        // Without a context the generic name is kept.
        if (appContext != null) {
            boolean isSmallScreen = ViewHelper.isSmallScreen(appContext);
            deviceType = isSmallScreen ? "phone" : "tablet";
        }

        return deviceType;
    }

    @NonNull
    public final String getAppName() {
        String appName = "";
        try {
            // Any failure, including a null context, is logged and leaves the label empty, so
            // <app_name> then vanishes from the text.
            appName = String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
        return appName;
    }

    @NonNull
    public final CharSequence applyIconSpans(@NonNull CharSequence text) {
        // Replace each known icon token with an ImageSpan so localized text stays intact.
        CharSequence updated;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (Map.Entry<String, IconSpec> entry : ICONS.entrySet()) {
            String needle = entry.getKey();
            String source = builder.toString();

            try {
                // The search restarts on a fresh copy after each replacement because the
                // 11-character token shrinks to one character, shifting later text left by 10; in
                // a <icon_cast> b the token at index 2 becomes a space and the span covers index 2
                // to 3.
                while (source.contains(needle)) {
                    int start = source.indexOf(needle);
                    int end = start + needle.length();

                    // Replace the marker with a single space so the span has something to render.
                    builder.replace(start, end, " ");

                    ImageSpan span = createIconSpan(entry.getValue());
                    builder.setSpan(span, start, Math.min(start + 1, builder.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    source = builder.toString();
                }
            } catch (Exception ex) {
                Logger.w(TAG, ex.getLocalizedMessage());
            }
        }

        updated = builder;
        return updated;
    }

    @NonNull
    public final ImageSpan createIconSpan(@NonNull IconSpec spec) {
        // This first span only loads the drawable from the resource id; the returned span wraps
        // that drawable, aligned to the text bottom.
        ImageSpan spanSource = new ImageSpan(appContext, spec.iconRes);

        Drawable tintedDrawable = spanSource.getDrawable();

        // Tint only when the spec asks for it and an activity can resolve the theme color.
        FragmentActivity currentActivity = LayoutsHolder.getSettings().getFragmentActivity();
        if (currentActivity != null && spec.isTinted()) {
            int color = ViewHelper.resolveThemeColor(currentActivity, spec.tintAttr);
            // mutate keeps the color filter off other drawables loaded from the same resource;
            // without an activity or a tint attribute the icon keeps its own colors.
            tintedDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return new ImageSpan(tintedDrawable, ImageSpan.ALIGN_BOTTOM);
    }

    // Icon drawable and optional theme color attribute for a markup token.
    public static class IconSpec {
        public final int iconRes;
        // Attribute used to resolve the color from the current theme; -1 means no tint.
        public final int tintAttr;

        public IconSpec(int iconRes) {
            // The one-argument form yields an untinted spec.
            this(iconRes, -1);
        }

        public IconSpec(int iconRes, int tintAttr) {
            this.iconRes = iconRes;
            this.tintAttr = tintAttr;
        }

        public final boolean isTinted() {
            return tintAttr != -1;
        }
    }
}
