// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.third.guava.collect;

import java.util.HashSet;

public class Sets {

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<>();
    }
}
