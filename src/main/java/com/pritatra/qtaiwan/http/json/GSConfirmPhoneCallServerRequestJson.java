/*
 * Builds a query that carries only the device id, sent as "device" after the base encoding.
 * GSPhoneCallGetPushIdRequestJson inherits this unchanged.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSConfirmPhoneCallServerRequestJson extends GSRequestJson {

    public String deviceId;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("device", this.deviceId);
        return urlParams();
    }
}
