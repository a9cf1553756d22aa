/*
 * Caches typefaces by asset path in a static map, so each font file is loaded once per process;
 * the context is used only on that first load.
 */
package com.tipstero.tipspro.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces of the app's assets, each created once per path and then cached.
 */
public class TTFaces {
    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static Typeface getFont(Context context, String assetPath) {
        Typeface font = fonts.get(assetPath);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), assetPath);
            fonts.put(assetPath, font);
        }
        return font;
    }
}
