/*
 * Lazily builds a shared map of the two bundled typefaces from the assets/fonts folder on the
 * first request, then serves every later request from it. Any key other than the two registered
 * file names gives null.
 */
package app.alarm;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class FontCache {

    private static HashMap<String, Typeface> typefaces;

    public static Typeface getTypeface(Context context, String assetName) {
        // The map is built once, with the Context of the first call, and then reused for every
        // later Context.
        loadFonts(context);
        return typefaces.get(assetName);
    }

    private static void loadFonts(Context context) {
        if (typefaces == null) {
            typefaces = new HashMap<>();
            typefaces.put("Digital-Clock.ttf", loadTypeface(context, "fonts/Digital-Clock.ttf"));
            typefaces.put("Roboto-Light.ttf", loadTypeface(context, "fonts/Roboto-Light.ttf"));
        }
    }

    private static Typeface loadTypeface(Context context, String assetName) {
        try {
            // A missing or unreadable font asset is caught and stored as null, so getTypeface can
            // return null for a registered name.
            return Typeface.createFromAsset(context.getAssets(), assetName);
        } catch (Exception e) {
            return null;
        }
    }
}
