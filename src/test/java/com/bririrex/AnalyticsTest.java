/*
 * Feeds role JSON through GameSDKProxy.submitData and checks which analytics calls come out. It
 * collects the log lines under the AppsFlyerLib and AppEventsLogger tags, in the order they were
 * logged.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.sdk.GameSDKProxy;
import com.facebook.appevents.AppEventsConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends AppTestBase {
    /**
     * The JSON object is left unclosed; each test appends the last fields and the closing brace.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"serverName\":\"s\",\"roleId\":\"r42\",\"roleName\":\"M\","
            + "\"vipLevel\":\"0\",\"roleLevel\":\"3\",\"userId\":\"u\",\"unionName\":\"\",\"createTime\":\"0\",";

    private static List<String> sent(String params) {
        // The log is cleared first, so only lines from this submitData call are counted.
        ShadowLog.clear();
        GameSDKProxy.submitData(params);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("AppsFlyerLib") || item.tag.equals("AppEventsLogger")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    @Test
    public void eventsFollowEventNameAndStateTag() {
        List<String> sent = sent(ROLE + "\"diamond\":\"4.99\",\"eventName\":\"login_complete\",\"stateTag\":13}");
        // Tag 13 with a non-zero diamond gives four calls: the customer id set to the roleId, the
        // named event, a purchase with revenue 4.99, and one more carrying 4.99.
        assertEquals(4, sent.size());
        assertEquals("setCustomerUserId r42", sent.get(0));
        assertEquals("trackEvent login_complete {}", sent.get(1));
        assertTrue(sent.get(2), sent.get(2).matches("trackEvent af_purchase .*af_revenue=4.99.*"));
        assertTrue(sent.get(3), sent.get(3).contains("4.99"));

        sent = sent(ROLE + "\"diamond\":\"0\",\"eventName\":\"join_complete\",\"stateTag\":26}");
        assertEquals(3, sent.size());
        assertEquals("trackEvent join_complete {}", sent.get(0));
        assertTrue(sent.get(1), sent.get(1).contains(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION));
        assertTrue(sent.get(2), sent.get(2).contains(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL));
    }

    @Test
    public void missingFieldSendsNothing() {
        // Without diamond nothing is sent, not even the customer id.
        assertEquals(0, sent(ROLE + "\"eventName\":\"login_complete\",\"stateTag\":13}").size());
    }
}
