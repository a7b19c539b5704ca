/*
 * Sends the same single device parameter as its parent and adds nothing.
 */
package com.pritatra.qtaiwan.http.json;

public class GSPhoneCallGetPushIdRequestJson extends GSConfirmPhoneCallServerRequestJson {
}
