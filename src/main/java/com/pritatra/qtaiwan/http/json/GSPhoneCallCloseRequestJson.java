/*
 * Builds a call-close query: after the base encoding, it sends phoneNumber as "phone" and deviceId
 * as "device", then returns urlParams().
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSPhoneCallCloseRequestJson extends GSRequestJson {

    public String phoneNumber;
    public String deviceId;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("phone", this.phoneNumber)
                .appendQueryParameter("device", this.deviceId);
        return urlParams();
    }
}
