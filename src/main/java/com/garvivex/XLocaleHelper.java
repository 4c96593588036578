/*
 * Keeps a fixed list of supported languages and marks which one matches a given Locale. It also
 * maps a Locale to the language code the server expects, and switches the app's resources to a
 * chosen language after storing it in default SharedPreferences. The static supportedLanguages
 * list is shared state: getSupportedLanguages rebuilds it for a locale, and isSupportedLocale and
 * serverLangTransform read it. Because of that, serverLangTransform returns en-us until the list
 * has been built once. setLocale stores the language first, then applies it through a
 * configuration context on API 24 and later, or by updating the Resources in place on older
 * versions.
 */
package com.garvivex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.preference.PreferenceManager;

import com.garvivex.models.LanguageOptionsObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 *  Persists the selected language and applies it as the default locale.
 */
public class XLocaleHelper {

    /**
     * Preference key for the chosen language; getLanguage reads it and persist writes it.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static final String TAG = "langcheck";
    /**
     * Empty until getSupportedLanguages runs. Each call replaces it with a new list whose selected
     * flags reflect that call's locale.
     */
    private static ArrayList<LanguageOptionsObject> supportedLanguages = new ArrayList<>();

    /**
     * Builds the list on first use with the locale being tested. It then accepts the locale when
     * some option has the same language and a country that isLangCountryMatch allows. For example,
     * zh_HK matches the Traditional option, while zh_SG matches neither Chinese option, because
     * both restrict countries.
     */
    static boolean isSupportedLocale(Locale locale) {
        if (supportedLanguages.isEmpty()) {
            XLocaleHelper.getSupportedLanguages(locale);
        }
        for (LanguageOptionsObject opt : supportedLanguages) {
            if ( opt.getLocale().getLanguage().equals(locale.getLanguage())
                    && isLangCountryMatch(opt, locale)) {
                return true;
            }
        }
        return false;
    }

    public static String getLanguage(Context context) {
        // Falls back to the JVM default locale's language when nothing has been stored; otherwise
        // it returns whatever string setLocale last stored.
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    private static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    public static ArrayList<LanguageOptionsObject> getSupportedLanguages(Locale locale) {
        supportedLanguages = loadLanguageList(locale);
        return supportedLanguages;
    }

    /**
     * A null config is replaced by the context's current configuration. The check is > N, so API
     * 24 itself takes the config.locale path.
     */
    public static Locale getSystemLanguage(Context context, Configuration config) {
        if ( null == config) {
            config = context.getResources().getConfiguration();
        }
        if ( null != config) {
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N ) {
                return getSystemLocale(config);
            } else {
                return getSystemLocaleLegacy(config);
            }
        }
        return Locale.getDefault();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Locale getSystemLocale(Configuration config) {
        // The first entry of the locale list is the primary locale.
        return config.getLocales().get(0);
    }

    private static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    /**
     * An option with no countries accepts any country of its language. With countries set, the
     * locale's country must equal one of them ignoring case, so "tw" and "TW" both match the
     * Traditional option.
     */
    private static boolean isLangCountryMatch (LanguageOptionsObject theSupportLocale, Locale locale) {
        if (theSupportLocale.getCountries() != null && theSupportLocale.getCountries().length > 0) {
            for (String c: theSupportLocale.getCountries()) {
                if ( locale.getCountry().equalsIgnoreCase(c)) {
                    return true;
                }
            }
            return false;   // country is set but none matches
        }
        return true;    // if country is not set in the supported object, then return true
    }

    private static boolean isLangMatch (LanguageOptionsObject theSupportLocale, Locale locale) {
        // && binds tighter than ||, so this reads as: exact Locale equality, or the same language
        // with an allowed country.
        return theSupportLocale.getLocale().equals(locale)
                || theSupportLocale.getLocale().getLanguage().equals(locale.getLanguage()) && (isLangCountryMatch(theSupportLocale, locale));
    }

    /**
     * Builds the options in a fixed order with en-us first, setting each selected flag from
     * isLangMatch. Options without countries accept any country, so es_MX selects "es". When no
     * option matches, for example fr_FR, the first entry is marked selected so the list always has
     * a selection.
     */
    private static ArrayList<LanguageOptionsObject> loadLanguageList(Locale locale) {
        boolean isSupported=false;
        ArrayList<LanguageOptionsObject> options = new ArrayList<>();
        LanguageOptionsObject option ;
        option = new LanguageOptionsObject();
        option.setLocale(new Locale("en", "US"));
        option.setServer_variant("en-us");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        // The third argument is a variant, so an incoming zh_CN is not equal to this Locale. It
        // matches through the country list instead.
        option.setLocale(new Locale("zh", "CN", "Simplified"));
        option.setServer_variant("zh-hans");
        option.setCountries("CN");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("zh", "TW", "Traditional"));
        option.setServer_variant("zh-hant");
        option.setCountries("TW", "HK");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("pt", "BR"));
        option.setServer_variant("pt-br");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("es"));
        option.setServer_variant("es");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("ru", "RU"));
        option.setServer_variant("ru");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("ja", "JP"));
        option.setServer_variant("ja");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("vi"));
        option.setServer_variant("vi");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("ko"));
        option.setServer_variant("ko");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("th", "TH"));
        option.setServer_variant("th");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        option = new LanguageOptionsObject();
        option.setLocale(new Locale("de", "German"));
        option.setServer_variant("de");
        option.setSelected(isLangMatch(option, locale));
        isSupported |= option.isSelected();
        options.add(option);

        if ( !isSupported ) {
            options.get(0).setSelected(true);   // if nothing matches, then use en-us as default.
        }
        return options;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences return the new value
     * to getLanguage at once.
     */
    private static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }


    private static void researchlater() {
    }

    /**
     *  @return  en-us if no match, otherwise return the server variant.
     */
    public static String serverLangTransform(Locale locale) {
        // Returns the first option, in list order, that isLangMatch accepts. pt_BR gives "pt-br",
        // es_AR gives "es", and pt_PT also gives "pt-br" because that option sets no countries.
        if (supportedLanguages != null && !supportedLanguages.isEmpty()) {
            for (LanguageOptionsObject l: supportedLanguages) {
                if (isLangMatch(l, locale)) {
                    return l.getServer_variant();
                }
            }
        }
        return "en-us";
    }

    /**
     * Stores the language before applying it. On API 24 and later the new configuration lives only
     * in the returned Context, so the caller must use that Context.
     */
    public static Context setLocale(Context context, String language) {
        persist(context, language);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return updateResourcesLegacy(context, language);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        // The whole string is used as the language, with no country part.
        Locale locale = new Locale(language);
        // Also changes the JVM default, which getLanguage uses as its fallback.
        Locale.setDefault(locale);

        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        android.content.res.Resources resources = context.getResources();

        android.content.res.Configuration configuration = resources.getConfiguration();
        // Older APIs set the public locale field, and layout direction is set only from API 17.
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // Updates the existing Resources in place, which is why the same context is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
