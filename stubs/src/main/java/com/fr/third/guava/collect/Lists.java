// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.third.guava.collect;

import java.util.ArrayList;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
