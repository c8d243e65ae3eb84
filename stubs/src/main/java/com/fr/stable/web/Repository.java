// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.stable.web;

/** What the host knows of the page being built. */
public class Repository {
}
