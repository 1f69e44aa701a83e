/*
 * execute runs synchronously on the caller's thread and walks the archive's entries in order. It
 * creates directories and copies each file into the output folder unless the file exists and
 * replaceAll is false, and onProgress fires once per entry either way. Any IOException stops the
 * walk, is logged and is reported as onFinish(false); otherwise onFinish(true) follows the last
 * entry.
 */
package com.bririrex.sdk;

// Extracts a zip (the main expansion file) under a folder for GameSDKProxy.startUnZip, telling
// the callback its progress in entries, then whether it succeeded.

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractorTask {
    private static final String TAG = "ZipExtractorTask";
    private final File mInput;
    private final File mOutput;
    private final boolean mReplaceAll;
    private final IZipExtractorCallback mCallback;

    public ZipExtractorTask(String in, String out, boolean replaceAll, IZipExtractorCallback callback) {
        mInput = new File(in);
        mOutput = new File(out);
        mReplaceAll = replaceAll;
        mCallback = callback;
    }

    public void execute() {
        try (ZipFile zip = new ZipFile(mInput)) {
            // total counts every entry, directories included, so progress reaches total only at
            // the last one, e.g. 3 of 3.
            int total = zip.size();
            int progress = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(mOutput, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (mReplaceAll || !file.exists()) {
                    // Parents are created too, since a file entry may come before its directory's
                    // entry or have none.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                mCallback.onProgress(++progress, total);
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip error " + mInput, e);
            mCallback.onFinish(false);
            return;
        }
        mCallback.onFinish(true);
    }
}
