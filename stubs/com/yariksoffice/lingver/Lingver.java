// Stand-in for Lingver (app locale), used by ChangeLanguageActivity: setLocale keeps the chosen
// locale in SharedPreferences, makes it the default and applies it to the configuration of the
// application's and the given context's resources.
package com.yariksoffice.lingver;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class Lingver {
    private static final String PREFERENCES = "lingver";
    private static Lingver instance;

    private Lingver() {
    }

    /**
     * The instance is created on first use; the library throws here unless Lingver.init ran first.
     */
    public static synchronized Lingver getInstance() {
        if (instance == null) {
            instance = new Lingver();
        }
        return instance;
    }

    public void setLocale(Context context, Locale locale) {
        context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("language", locale.getLanguage())
                .putString("country", locale.getCountry())
                .putString("variant", locale.getVariant())
                .apply();
        Locale.setDefault(locale);
        apply(context.getApplicationContext().getResources(), locale);
        apply(context.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
