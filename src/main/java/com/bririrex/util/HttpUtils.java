/*
 * post starts a new thread for each call. That thread opens a connection, writes the whole text as
 * the request body and reads the whole reply as UTF-8 text. Either onFinish or onError is then
 * called on that worker thread, not the UI thread, so callers must hand any UI work back
 * themselves.
 */
package com.bririrex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    /** POSTs text as JSON on a background thread, and answers the listener on that thread. */
    public static void post(final String address, final String text, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                String response;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    // Connecting and waiting for data each get 8 seconds; a timeout arrives as an
                    // exception through onError.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(text.getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200, including other 2xx codes, becomes an error
                    // before the body is read.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    in.close();
                    response = body.toString("UTF-8");
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                } finally {
                    // The connection is closed on success and failure alike, before the listener
                    // is told.
                    if (connection != null) connection.disconnect();
                }
                // This call sits outside the try, so an exception thrown by onFinish is not
                // reported through onError.
                listener.onFinish(response);
            }
        }).start();
    }
}
