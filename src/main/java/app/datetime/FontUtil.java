package app.datetime;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import app.core.common.application.MainApplication;

/**
 * Typefaces by family name (the font_* strings name system families such as "sans-serif-medium"),
 * created once each, and the app's strings and colours for code that has no context at hand.
 */
public class FontUtil {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(String family) {
        Typeface typeface = typefaces.get(family);
        if (typeface == null) {
            typeface = Typeface.create(family, Typeface.NORMAL);
            typefaces.put(family, typeface);
        }
        return typeface;
    }

    public static String getString(int resId) {
        return MainApplication.appContext.getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(MainApplication.appContext, resId);
    }
}
