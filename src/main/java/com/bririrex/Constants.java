/*
 * Holds static string keys for social login and attribution; SGApplication passes AF_DEV_KEY to
 * AppsFlyerLib.init at startup.
 */
package com.bririrex;

public class Constants {

    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";

    public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

}
