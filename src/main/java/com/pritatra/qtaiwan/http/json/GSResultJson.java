/*
 * Base response type holding the status value 1 that marks success.
 */
package com.pritatra.qtaiwan.http.json;

public class GSResultJson {
	
    public static final Integer SuccessStatusCode = 1;

}
