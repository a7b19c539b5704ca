/*
 * Builds the keyword search URL from a keyword given at construction and the fixed app id, both
 * appended to the builder made by the base class.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSSearchKeywordRequestJson extends GSRequestJson {
	
    /**
     * Shorthand factory, equivalent to calling the constructor with the same keyword.
     */
    public static GSSearchKeywordRequestJson keyword(String keyword) {
        return new GSSearchKeywordRequestJson(keyword);
    }
	
	public GSSearchKeywordRequestJson(String keyword) {
		super();
		mKeyword = keyword;
	}
	
	/* (non-Javadoc)
	 * @see com.pritatra.qtaiwan.http.json.GSRequestJson#encodingUrlParamsWithApiType(com.pritatra.qtaiwan.http.GSHTTPClientManager.GSAPIs)
	 */
	@Override
	public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs api) {
		// Creates the builder first, so the key and app_id parameters below have something to
		// append to.
		super.encodingUrlParamsWithApiType(api);
		
		_requestBuilder.appendQueryParameter("key", mKeyword)
        				.appendQueryParameter("app_id", Tools.SMART_APP_ID);
        return urlParams();
	}
	
	public String mKeyword;

}
