/*
 * Builds a push-message query that sends pushId as push_id after the base encoding.
 * GSPhoneCallGetPushOverRequestJson reuses it unchanged.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSPhoneCallGetPushMessageRequestJson extends GSRequestJson {

    public String pushId;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("push_id", this.pushId);
        return urlParams();
    }
}
