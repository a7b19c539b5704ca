/*
 * Builds the query URL that registers a device token, adding regid, the fixed app id and the phone
 * to the builder made by the base class.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSRegistDeviceTokenRequestJson extends GSRequestJson {
	
	/* (non-Javadoc)
	 * @see com.pritatra.qtaiwan.http.json.GSRequestJson#encodingUrlParamsWithApiType(com.pritatra.qtaiwan.http.GSHTTPClientManager.GSAPIs)
	 */
	@Override
	public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs api) {
		// Creates _requestBuilder for this API, so it must come before any parameter is appended.
		super.encodingUrlParamsWithApiType(api);
		
		_requestBuilder.appendQueryParameter("regid", regid)
        				.appendQueryParameter("app_id", Tools.SMART_APP_ID)
        				.appendQueryParameter("phone", phone);
        return urlParams();
	}
	
	public String regid;
	public String phone;
	

}
