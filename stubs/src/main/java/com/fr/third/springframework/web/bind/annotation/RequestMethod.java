// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.third.springframework.web.bind.annotation;

public enum RequestMethod {
    GET, POST, PUT, DELETE
}
