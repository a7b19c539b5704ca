/*
 * Builds an activation query: after the base encoding for the given API type, it appends phone and
 * code and returns urlParams().
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSActiveAccountRequestJson extends GSRequestJson {

    public String phone;
    public String code;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("phone", this.phone).appendQueryParameter("code", this.code);
        return urlParams();
    }
}
