package app.imaging;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class FontLoader {

    public static final String LOG_TAG = "FontUtil";

    /**
     * Returns a typeface created from the specified asset.
     * If typeface could not be found or opened, it will not throw an exception and falls through looking
     * in different locations. In order of search:
     * <ul>
     * <li>SDK assets</li>
     * <li>App assets</li>
     * <li>SDK resources</li>
     * <li>App resources</li>
     * </ul>
     *
     * @param assetName The name of the font asset file inside the asset directory
     * @return The newly created typeface or null if the typeface could not
     * be created or found anywhere
     */
    @Nullable
    public static Typeface loadTypeface(Context appContext, String assetName) {

        // A null name returns null before any lookup, so the search order below never runs.
        if (assetName == null)
            return null;

        Typeface typeface = null;

        // first try the SDK asset
        try {
            // Each source is tried only while typeface is still null; the first one that loads
            // wins and later sources are skipped.
            if (appContext != null) {
                typeface = Typeface.createFromAsset(appContext.getResources().getAssets(), assetName);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so the next location is still tried.
            Logger.e(LOG_TAG, "Exception occurred while creating a typeface from SDK assets", e);
        }

        // next try the app assets
        if (typeface == null) {
            try {
                // The second and fourth lookups use the context held by BelsarioContext, which may
                // differ from the context passed in.
                Context context = BelsarioContext.getInstance().getContext();
                if (context != null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Exception occurred while creating a typeface from app assets", e);
            }
        }

        // next try the SDK resources
        if (typeface == null && appContext != null) {
            try {
                Resources resources = appContext.getResources();
                // getIdentifier returns 0 when no font resource has this name; that id then fails
                // inside getFont, is caught, and the search moves on.
                typeface = ResourcesCompat.getFont(appContext,
                        resources.getIdentifier(assetName, "font", appContext.getPackageName()));
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Exception occurred while creating a typeface from SDK resources", e);
            }
        }

        // final try app Resources
        if (typeface == null) {
            try {
                Context context = BelsarioContext.getInstance().getContext();
                if (context != null) {
                    Resources resources = context.getResources();
                    typeface = ResourcesCompat.getFont(context,
                            resources.getIdentifier(assetName, "font", context.getPackageName()));
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Exception occurred while creating a typeface from app resources", e);
            }
        }

        // Null when no location produced a font.
        return typeface;
    }
}
