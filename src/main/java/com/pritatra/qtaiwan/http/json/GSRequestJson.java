/*
 * Base for request parameter objects. A subclass override first calls encodingUrlParamsWithApiType
 * here to create _requestBuilder from the base URL, the user's language, the API version and the
 * API's path. It then appends its own query parameters and returns urlParams(), which builds the
 * final URL string.
 */
package com.pritatra.qtaiwan.http.json;

import android.net.Uri;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSRequestJson {
	
    private GSAppDelegate mAppDelegate;
    
    public GSRequestJson() {
        mAppDelegate = GSAppDelegate.sharedApplication();
    }

    protected Uri.Builder _requestBuilder;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs api) {
        _requestBuilder = this.requestBuilderWithApiType(api);
        // Returns null here; only subclasses that call urlParams() produce a URL.
        return null;
    }

    protected String urlParams() {
        if (!GSNull.isEmpty(_requestBuilder)) {
            return _requestBuilder.build().toString();
        }
        return null;
    }

    private Uri.Builder requestBuilderWithApiType(GSHTTPClientManager.GSAPIs api) {
    	// The current user's language is part of the path, so mUser must be set before any request
    	// is encoded.
    	String buildURL = Tools.SMART_ACT_URL + mAppDelegate.mUser.getLanguage() + Tools.SMART_API_VER;
    	DLog.Log("REQUEST URL = ", "" + buildURL.concat(api.URL));
        return Uri.parse(buildURL.concat(api.URL)).buildUpon();
    }
}
