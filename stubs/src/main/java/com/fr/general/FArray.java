// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.general;

import java.util.ArrayList;
import java.util.List;

/** An array value of a report formula. */
public class FArray {

    private final List<Object> items;

    public FArray(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    /** The array's own list: changes to it change the array. */
    public List toList() {
        return items;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
