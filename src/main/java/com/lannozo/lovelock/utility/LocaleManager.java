/*
 * Lists the app's language codes from resources, and switches both the process-wide default locale
 * and the given context's resources to a language.
 */
package com.lannozo.lovelock.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.lannozo.lovelock.R;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleManager {

    /**
     * Adds the code (item 1) of each R.array.langs entry to languageCodes.
     */
    public static void getAvailableTranslations(Context context, ArrayList<String> languageCodes) {
        TypedArray languages = context.getResources().obtainTypedArray(R.array.langs);
        for (int i = 0; i < languages.length(); i++) {
            // getResourceId returns -1 for an entry that is not a resource reference, and such
            // entries are skipped; each kept entry is a typed array whose item 1 is the code.
            int id = languages.getResourceId(i, -1);
            if (id >= 0) {
                TypedArray entry = context.getResources().obtainTypedArray(id);
                languageCodes.add(entry.getString(1));
                // Typed arrays are pooled, so each one is recycled after use.
                entry.recycle();
            }
        }
        languages.recycle();
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // setDefault changes the default for the whole process, which also affects formatting
        // elsewhere; updateConfiguration changes only these resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Works on a copy, so the live configuration is not changed before updateConfiguration
        // applies the new one.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
