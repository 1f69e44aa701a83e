// Stand-in for Facebook's HttpMethod of a Graph request.
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK also has POST and DELETE.
     */
    GET
}
