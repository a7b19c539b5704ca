/*
 * Holds a list of GSBaseDataResultJson records in a private field with no accessor here.
 */
package com.pritatra.qtaiwan.http.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class GSBaseDataResultJsons extends GSResultJson {

    @SerializedName("")
    private List<GSBaseDataResultJson> responses;

}
