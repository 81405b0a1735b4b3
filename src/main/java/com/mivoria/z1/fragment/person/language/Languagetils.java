/*
 * The app's language: the type the user chose in ChangeLanguageActivity, kept in the app's
 * settings ("languageType"), and the locale it stands for. 0 follows the phone, 1 English,
 * 2 simplified Chinese, 3 traditional Chinese (Taiwan), 4 traditional Chinese (Hong Kong).
 * applyLanguage puts that locale on the resources of the context given, so the texts read from
 * them afterwards are in the chosen language.
 */
package com.mivoria.z1.fragment.person.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.Locale;

public class Languagetils {
    public static final int FOLLOW_SYSTEM = 0;
    public static final int ENGLISH = 1;
    public static final int SIMPLIFIED_CHINESE = 2;
    public static final int TRADITIONAL_CHINESE = 3;
    public static final int HONG_KONG_CHINESE = 4;

    private static final String KEY = "languageType";

    /** The chosen type, FOLLOW_SYSTEM until the user picks one. */
    public static int getLanguageType(Context context) {
        SharedpreferencesUtil.instans();
        return SharedpreferencesUtil.getInt(KEY, FOLLOW_SYSTEM);
    }

    public static void saveLanguageType(Context context, int type) {
        SharedpreferencesUtil.instans();
        SharedpreferencesUtil.save(KEY, type);
    }

    /** The locale of a type; the phone's own for FOLLOW_SYSTEM or an unknown type. */
    public static Locale getLocale(int type) {
        switch (type) {
            case ENGLISH:
                return Locale.ENGLISH;
            case SIMPLIFIED_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case TRADITIONAL_CHINESE:
                return Locale.TRADITIONAL_CHINESE;
            case HONG_KONG_CHINESE:
                return new Locale("zh", "HK");
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /** Puts the chosen language's locale on the context's resources. */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = getLocale(getLanguageType(context));
        configuration.setLocale(locale);
        Locale.setDefault(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
