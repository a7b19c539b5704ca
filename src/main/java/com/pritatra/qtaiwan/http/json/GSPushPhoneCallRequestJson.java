/*
 * Builds a push-call query: after the base encoding, it sends dataId, phoneNumber and deviceId as
 * data_id, phone and device.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSPushPhoneCallRequestJson extends GSRequestJson {
	
	public String dataId;
	public String phoneNumber;
	public String deviceId;
	
	public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
		super.encodingUrlParamsWithApiType(apiType);
        // The system parameter is the constant "2" on every request, not a field.
        this._requestBuilder.appendQueryParameter("data_id", this.dataId)
                .appendQueryParameter("phone", this.phoneNumber)
                .appendQueryParameter("device", this.deviceId)
                .appendQueryParameter("system", "2");
		return urlParams();
	}
}
