// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fanruan.api.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Toolbar icons, loaded from class path resources and kept by name. */
public class SundryKit {

    private static final Map<String, byte[]> ICONS = new ConcurrentHashMap<>();

    public static void loadToolbarIcon(String name, String path) {
        try (InputStream in = SundryKit.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("no toolbar icon at " + path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            ICONS.put(name, bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The icon loaded under that name, or null. */
    public static byte[] getToolbarIcon(String name) {
        return ICONS.get(name);
    }
}
