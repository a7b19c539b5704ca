/*
 * Builds a news query: after the base encoding for the API type, the caller's dataId is sent as
 * data_id.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSNewsRequestJson extends GSRequestJson {

    public String dataId;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("data_id", this.dataId);
        return urlParams();
    }

}
