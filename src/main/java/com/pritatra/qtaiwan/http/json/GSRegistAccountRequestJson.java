/*
 * Builds the query URL for the account registration request by letting the base class create the
 * builder and then adding the phone, name, member group and app id as query parameters.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSRegistAccountRequestJson extends GSRequestJson {
	
	/* (non-Javadoc)
	 * @see com.pritatra.qtaiwan.http.json.GSRequestJson#encodingUrlParamsWithApiType(com.pritatra.qtaiwan.http.GSHTTPClientManager.GSAPIs)
	 */
	@Override
	public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs api) {
		// Must run first, because it creates _requestBuilder, which the appends below use.
		super.encodingUrlParamsWithApiType(api);
		
		_requestBuilder.appendQueryParameter("phone", phone)
        				.appendQueryParameter("name", name)
        				.appendQueryParameter("member_group_id", member_group_id)
        				.appendQueryParameter("data_id", Tools.SMART_APP_ID);
        
        return urlParams();
	}
	
	public String phone;
	public String name;
	public String member_group_id;

}
