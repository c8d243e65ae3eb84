// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.plugin.transform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExecuteFunctionRecord {
}
