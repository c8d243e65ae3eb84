// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fanruan.api.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Display texts from the plug-in's locale file, /com/fr/plugin/locale/lang.properties (UTF-8). */
public class I18nKit {

    public static final String LOCALE_FILE = "/com/fr/plugin/locale/lang.properties";

    /** The text of the key, or the key itself when the locale file lacks it. */
    public static String getLocText(String key) {
        Properties texts = new Properties();
        try (InputStream in = I18nKit.class.getResourceAsStream(LOCALE_FILE)) {
            if (in != null) {
                texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return texts.getProperty(key, key);
    }
}
