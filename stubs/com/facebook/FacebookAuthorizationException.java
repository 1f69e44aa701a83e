// Stand-in for Facebook's FacebookAuthorizationException: a login result carrying an error.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
