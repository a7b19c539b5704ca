package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSCustomLayoutRequestJson extends GSRequestJson {

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        // The app id goes under data_id, the key the other app-level requests use for it.
        this._requestBuilder.appendQueryParameter("data_id", this.id);
        return urlParams();
    }

}
