// Stand-in for Facebook's Graph request: no Graph server here, so it answers on the main
// thread with what is known of the token: its user id and email.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Callback callback;

    /**
     * Ignores path, parameters and method; always answers id and email.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", accessToken.getUserId()).put("email", accessToken.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(new GraphResponse(json));
            }
        });
    }
}
