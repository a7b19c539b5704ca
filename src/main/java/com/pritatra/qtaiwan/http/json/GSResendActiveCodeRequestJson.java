/*
 * Builds the query URL that resends an activation code, adding only the phone to the builder made
 * by the base class.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSResendActiveCodeRequestJson extends GSRequestJson {
	
	/* (non-Javadoc)
	 * @see com.pritatra.qtaiwan.http.json.GSRequestJson#encodingUrlParamsWithApiType(com.pritatra.qtaiwan.http.GSHTTPClientManager.GSAPIs)
	 */
	@Override
	public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs api) {
		// Sets up _requestBuilder, so it must come before the phone is appended.
		super.encodingUrlParamsWithApiType(api);
		
		_requestBuilder.appendQueryParameter("phone", phone);
        return urlParams();
	}
	
	public String phone;

}
