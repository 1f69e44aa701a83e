// Stand-in for the LINE SDK's response codes: how a login screen's result came back.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    /**
     * The SDK also has error codes.
     */
    CANCEL
}
