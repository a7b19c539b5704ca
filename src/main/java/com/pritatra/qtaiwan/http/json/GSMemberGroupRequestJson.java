/*
 * Builds a member-group query with no per-request input: after the base encoding, data_id is
 * always the fixed Tools.SMART_APP_ID.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSMemberGroupRequestJson extends GSRequestJson {

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("data_id", Tools.SMART_APP_ID);
        return urlParams();
    }
}
