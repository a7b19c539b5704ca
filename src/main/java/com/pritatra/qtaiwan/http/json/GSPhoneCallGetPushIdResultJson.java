/*
 * Wraps a push id that arrives as a plain response string rather than JSON, and gives it back
 * either as text or converted through IntegerHelper.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.IntegerHelper;

@SuppressWarnings("unused")
public class GSPhoneCallGetPushIdResultJson extends GSResultJson {

    private String pushId;

    public static GSPhoneCallGetPushIdResultJson initWithResponseString(String responseString) {
        GSPhoneCallGetPushIdResultJson result = new GSPhoneCallGetPushIdResultJson();
        result.pushId = responseString;
        return result;
    }

    /**
     * Converts on each call and keeps the stored string unchanged.
     */
    public Integer getPushIdInteger() {
        return IntegerHelper.fromStringValue(this.pushId);
    }

    public String getPushIdString() {
        return this.pushId;
    }
}
