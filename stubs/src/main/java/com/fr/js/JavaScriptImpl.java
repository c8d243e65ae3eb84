// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.js;

/** A piece of page script. */
public class JavaScriptImpl {

    private final String content;

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
