package com.pritatra.qtaiwan.http;

import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GSHTTPClientManager {

	private static final int TIMEOUT_MILLIS = 15 * 1000;

	/**
	 * One constant per server API. URL is the API's path with its query mark, appended by
	 * GSRequestJson to the act URL, language and API version.
	 */
	public enum GSAPIs {
		SMART_ACT_PHP(Tools.SMART_ACT_PHP),
		SMART_REGIST_ACCOUNT_PHP(Tools.SMART_REGIST_ACCOUNT_PHP),
		SMART_RESENT_ACTIVE_CODE_PHP(Tools.SMART_RESENT_ACTIVE_CODE_PHP),
		SMART_ACTIVE_ACCOUNT_PHP(Tools.SMART_ACTIVE_ACCOUNT_PHP),
		SMART_FORGET_PASSWORD_PHP(Tools.SMART_FORGET_PASSWORD_PHP),
		SMART_LOGIN_PHP(Tools.SMART_LOGIN_PHP),
		SMART_CHANGE_PASSWORD_PHP(Tools.SMART_CHANGE_PASSWORD_PHP),
		SMART_PHONE_CALL_PHP(Tools.SMART_PHONE_CALL_PHP),
		SMART_PHONE_CALL_SERVER_STATUS_PHP(Tools.SMART_PHONE_CALL_SERVER_STATUS_PHP),
		SMART_PHONE_CALL_GET_PUSH_ID_PHP(Tools.SMART_PHONE_CALL_GET_PUSH_ID_PHP),
		SMART_PHONE_CALL_GET_PUSH_MESSAGE_PHP(Tools.SMART_PHONE_CALL_GET_PUSH_MESSAGE_PHP),
		SMART_PHONE_CALL_OVER_PHP(Tools.SMART_PHONE_CALL_OVER_PHP),
		SMART_PHONE_CALL_CLOSE_PHP(Tools.SMART_PHONE_CALL_CLOSE_PHP),
		SMART_SEARCH_KEYWORD_PHP(Tools.SMART_SEARCH_KEYWORD_PHP),
		SMART_REGIST_APNS_PHP(Tools.SMART_REGIST_APNS_PHP),
		SMART_MEMBER_GROUP_PHP(Tools.SMART_MEMBER_GROUP_PHP),
		SMART_ICON_PHP(Tools.SMART_ICON_PHP),
		SMART_NEWS_PHP(Tools.SMART_NEWS_PHP),
		;

		public String URL;

		GSAPIs(String url) {
			this.URL = url;
		}
	}

	/**
	 * Posts to the full request URL, whose query string carries the parameters, and returns the
	 * body read as UTF-8. A null URL, a status other than 200 or any exception gives null.
	 */
	public static String postRequestWithParameter(String url, GSAPIs api) {
		String responseString = null;
		HttpURLConnection conn = null;
		try {
			DLog.Log("postRequestWithParameter " + api, "url=" + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setDoInput(true);
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream in = conn.getInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4 * 1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					responseString = out.toString("UTF-8");
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseString;
	}
}
