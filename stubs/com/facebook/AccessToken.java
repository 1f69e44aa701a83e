// Stand-in for Facebook's access token: user id and token (and email) a login screen
// answered; the current one is the last logged in.
package com.facebook;

public class AccessToken {
    /**
     * Held in memory only; the SDK persists it.
     */
    private static AccessToken current;
    private final String token;
    private final String userId;
    final String email;

    public AccessToken(String token, String userId, String email) {
        this.token = token;
        this.userId = userId;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
