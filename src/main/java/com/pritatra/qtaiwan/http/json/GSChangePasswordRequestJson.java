/*
 * Builds a password-change query: after the base encoding for the given API type, it appends
 * phone, password and new_password, then returns urlParams().
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSChangePasswordRequestJson extends GSRequestJson {
    public String phone;
    public String password;
    public String newPassword;

    public String encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs apiType) {
        super.encodingUrlParamsWithApiType(apiType);
        // newPassword is sent under the snake_case key new_password.
        this._requestBuilder.appendQueryParameter("phone", this.phone)
                .appendQueryParameter("password", this.password)
                .appendQueryParameter("new_password", this.newPassword);
        return urlParams();
    }
}
