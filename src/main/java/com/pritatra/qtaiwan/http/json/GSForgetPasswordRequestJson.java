/*
 * Builds a forgotten-password query: after the base encoding for the given API type, it appends
 * phone and email, then returns urlParams().
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSForgetPasswordRequestJson extends GSRequestJson {

    public String phone;
    public String email;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        this._requestBuilder.appendQueryParameter("phone", this.phone)
                .appendQueryParameter("email", this.email);
        return urlParams();
    }
}
