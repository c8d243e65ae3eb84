// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.third.guava.collect;

import java.util.HashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
