// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.intelli.record;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a function whose use the host records. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Focus {
    String id();

    String text();

    Original source();
}
