/*
 * Builds the user login URL, adding the phone and the fixed app id as data_id to the builder made
 * by the base class.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSUserLoginRequestJson extends GSRequestJson {

	@Override
	public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs api) {
		// Must run before the appends, since it creates _requestBuilder.
		super.encodingUrlParamsWithApiType(api);
		
		_requestBuilder.appendQueryParameter("phone", phone)
                        .appendQueryParameter("data_id", Tools.SMART_APP_ID);
        return urlParams();
	}

	public String phone;
}
