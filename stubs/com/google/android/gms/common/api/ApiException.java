// Stand-in for Play services' ApiException: a failed call, here a sign-in with no account.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
