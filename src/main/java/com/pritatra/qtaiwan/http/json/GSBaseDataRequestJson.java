/*
 * Builds the query for one base-data record, always against SMART_ACT_PHP, sending objectId as
 * "fid". Unlike its sibling requests, the encoding method takes no API type.
 */
package com.pritatra.qtaiwan.http.json;

import com.pritatra.qtaiwan.http.GSHTTPClientManager;

public class GSBaseDataRequestJson extends GSRequestJson {

    public String objectId;

    public GSBaseDataRequestJson(String objectId) {
        this.objectId = objectId;
    }

    /**
     * A static factory equal to the constructor, so a caller can write
     * GSBaseDataRequestJson.objectId(id).encodingUrlParamsWithApiType() in one chain.
     */
    public static GSBaseDataRequestJson objectId(String objectId) {
        return new GSBaseDataRequestJson(objectId);
    }

    public String encodingUrlParamsWithApiType() {
        super.encodingUrlParamsWithApiType(GSHTTPClientManager.GSAPIs.SMART_ACT_PHP);
        this._requestBuilder.appendQueryParameter("fid", this.objectId);
        return urlParams();
    }
}
