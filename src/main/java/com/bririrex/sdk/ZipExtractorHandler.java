/*
 * Forwards callback events to GameSDKProxy, swapping the order so onProgress passes count first
 * and cur second.
 */
package com.bririrex.sdk;

public class ZipExtractorHandler implements IZipExtractorCallback {
    public void onProgress(int cur, int count) {
        GameSDKProxy.onProgress(count,cur);
    }

    public void onFinish(Boolean result) {
        GameSDKProxy.onFinish(result);
    }
}
