/*
 * Sends exactly the parent's push_id parameter, with no additions.
 */
package com.pritatra.qtaiwan.http.json;

public class GSPhoneCallGetPushOverRequestJson extends GSPhoneCallGetPushMessageRequestJson {
}
