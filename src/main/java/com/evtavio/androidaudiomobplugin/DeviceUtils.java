package com.evtavio.androidaudiomobplugin;

import android.os.LocaleList;

/** The device's languages, as ISO 639 codes, in the order of the user's locale list. */
public class DeviceUtils {

    public String getPrimaryLanguage() {
        return LocaleList.getDefault().get(0).getLanguage();
    }

    public String[] getSecondaryLanguages() {
        LocaleList locales = LocaleList.getDefault();
        // One fewer than the locale count, never negative: a single locale gives an empty array.
        String[] languages = new String[Math.max(locales.size() - 1, 0)];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = locales.get(i + 1).getLanguage();
        }
        return languages;
    }
}
