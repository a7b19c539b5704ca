package com.pritatra.qtaiwan.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {
	/**
	 * Opens the dialer with the number filled in. ACTION_DIAL needs no call permission, as in the
	 * tel: links of TextFragment and LinkFragment.
	 */
	public static void makePhoneCallWithPhoneNumber(String phoneNumber, Activity activity) {
		if (activity != null && !GSNull.isEmpty(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);
		}
	}
}
