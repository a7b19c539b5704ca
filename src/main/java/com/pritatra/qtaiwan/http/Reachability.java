/*
 * Reports whether the device has a connected network and whether it is Wi-Fi-like or mobile, and
 * notifies registered watchers when connectivity changes. The single shared instance is created
 * lazily and registers its broadcast receiver with the application at construction, so watchers
 * only hear about changes after sharedInstance has been called. The static status methods can be
 * called on their own and query the connectivity service on each call.
 */
package com.pritatra.qtaiwan.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.common.DLog;

import java.util.ArrayList;
import java.util.List;

public class Reachability {
	public enum NetworkStatus {
		NotReachable,
		ReachableViaWiFi,
		ReachableViaWWAN
	}
	
	private static Reachability mInstance;
	
	private List<NetworkWatcher> mListeners;
	
	private Reachability() {		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		GSAppDelegate app = GSAppDelegate.sharedApplication();
		app.registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * Lazy creation has no synchronization, so the first call is expected on one thread.
	 */
	public static Reachability sharedInstance() {
		if (mInstance == null) {
			mInstance = new Reachability();
		}
		
		return mInstance;
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DLog.Log("Reachability", "network changed.");
			
			String type = "unknown";
			switch(currentReachabilityStatus()) {
			case ReachableViaWiFi:
				type = "ReachableViaWiFi";
				break;
			case ReachableViaWWAN:
				type = "ReachableViaWWAN";
				break;
			case NotReachable:
				type = "NotReachable";
				break;
			}
			DLog.Log("Reachability", "type is: " + type);
			
			if (mListeners != null) {
				for (NetworkWatcher watcher : mListeners) {
					watcher.onNetworkStateChanged();
				}
			}
		}
		
	};
	
	public void addNetworkWatcher(NetworkWatcher watcher) {
		if (mListeners == null) {
			mListeners = new ArrayList<NetworkWatcher>();
		}
		mListeners.add(watcher);
	}
	
	public void removeNetworkWatcher(NetworkWatcher watcher) {
		if (mListeners != null) {
			// Removes only the first matching entry, so a watcher added twice stays registered
			// once.
			int index = mListeners.indexOf(watcher);
			if (index >= 0) {
				mListeners.remove(index);
			}
		}
	}
	
	/**
	 * True for Wi-Fi-like and mobile links; any other type maps to NotReachable and gives false.
	 */
	public static boolean networkStatus() {
		boolean status = false;
		
		switch(currentReachabilityStatus()) {
		case ReachableViaWiFi:
		case ReachableViaWWAN:
			status = true;
			break;
		case NotReachable:
			break;
		}
		
		return status;
	}
	
	public static NetworkStatus currentReachabilityStatus() {
		NetworkStatus status = NetworkStatus.NotReachable;
		ConnectivityManager manager = (ConnectivityManager)GSAppDelegate.sharedApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		
		if (activeNetworkInfo == null) {
			return status;
		}
		
		// A network that exists but is still connecting or disconnecting counts as unreachable.
		if (!activeNetworkInfo.isConnected()) {
			return status;
		}
		
		int networkType = activeNetworkInfo.getType();
		
		// Types not listed here, such as VPN, leave the status at NotReachable.
		switch (networkType) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			status = NetworkStatus.ReachableViaWWAN;
			break;
		case ConnectivityManager.TYPE_BLUETOOTH:
		case ConnectivityManager.TYPE_ETHERNET:
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
			status = NetworkStatus.ReachableViaWiFi;
			break;
		}	
		
		return status;
	}
	
	public static interface NetworkWatcher {
		void onNetworkStateChanged();
	}
}
