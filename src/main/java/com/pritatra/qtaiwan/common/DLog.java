/*
 * Logging hook: Log has an empty body, so every call to it does nothing.
 */
package com.pritatra.qtaiwan.common;

public class DLog {
	public static void Log(String tag, String value){
	}
}
