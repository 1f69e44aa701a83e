/*
 * Callback contract that reports progress as a current/total pair of counts and then a final
 * success flag.
 */
package com.bririrex.sdk;

public interface IZipExtractorCallback {
    void onProgress(int progress, int total);
    void onFinish(Boolean result);
}
