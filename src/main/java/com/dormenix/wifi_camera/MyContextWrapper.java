package com.dormenix.wifi_camera;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Arrays;
import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * A context whose configuration uses the given language. A code that names no language, such
     * as MyApp.SwitchLanguage's "abcdefg" when none was chosen, keeps the system locale.
     */
    public static Context wrap(Context context, String language) {
        if (language == null || !Arrays.asList(Locale.getISOLanguages()).contains(language)) {
            return new MyContextWrapper(context);
        }
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
