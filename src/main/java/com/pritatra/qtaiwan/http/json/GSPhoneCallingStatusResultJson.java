/*
 * Holds the latest calling-status response string in one shared object, read as an Integer through
 * IntegerHelper.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.IntegerHelper;

@SuppressWarnings("unused")
public class GSPhoneCallingStatusResultJson extends GSResultJson {

    private static GSPhoneCallingStatusResultJson instance = null;

    private String responseStatus;

    /**
     * Creates the object on the first call, then overwrites its status on each call, so every
     * reference returned earlier shows the newest value.
     */
    public static GSPhoneCallingStatusResultJson refreshStatus(String responseString) {
        if (instance == null) {
            instance = new GSPhoneCallingStatusResultJson();
        }
        instance.responseStatus = responseString;
        return instance;
    }

    public Integer getResponseStatus() {
        return IntegerHelper.fromStringValue(this.responseStatus);
    }
}
