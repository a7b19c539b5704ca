/*
 * Turns a JSON array response into GSAppInfo entries grouped under one object id. Each entry, and
 * then the group itself, is registered in the GSResponseObjects store, and lookups later search
 * that store. queryWithMode reports its answer through a callback. The two queryXWithId methods
 * return the first match directly, or null when nothing matches.
 */
package com.pritatra.qtaiwan.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.http.json.GSBaseDataResultJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class GSResponseObject {
	public final static String kGSResponseObjectLoadedTopBaseDataNotifyCationName = "kGSResponseObjectLoadedTopBaseDataNotifyCationName";

	/// <summary>
	/// 後代app
	/// </summary>
	public List<GSAppInfo> appInfos;

	
	/// <summary>
	/// 本身的Id like Father Id
	/// </summary>
	public Integer objectId;
	/**
	 * AppPageInfo searches stored groups by objectId; AppSettingInfo searches stored entries by
	 * appId.
	 */
	public static enum QueryMode {
		AppPageInfo, AppSettingInfo;
	}

	public static interface QueryObjectCompletion {
		<T> void completion(T object);
	}

	public GSResponseObject() {
	}

	public static GSResponseObject initResponseString(String responseString) {
		GSResponseObject _object = null;
		new GsonBuilder().serializeNulls().create();
		
		try {
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// GSBaseDataResultJson elements instead of maps.
			Type listType = new TypeToken<ArrayList<GSBaseDataResultJson>>() {
			}.getType();

			List<GSBaseDataResultJson> list = new Gson().fromJson(responseString, listType);
			
			// An empty or null list returns null and registers nothing. If an entry throws inside
			// the loop, entries before it stay registered, and the partly filled object is
			// returned without being registered as a group.
			if (!GSNull.isEmpty(list)) {
				_object = new GSResponseObject();
				_object.appInfos = new ArrayList<GSAppInfo>();
				
				for (GSBaseDataResultJson json : list) {
					GSAppInfo appInfo = GSAppInfo.initWithAppInfoJson(json);

					DLog.Log("appInfo=", "" + appInfo);
					// Entries whose father id was null (-1) leave objectId unchanged. Any other
					// entry sets objectId to its own father id, so the last one wins; father ids
					// 5, 5, 7 give 7.
					if (appInfo.getFatherId() >= 0) {
						if (appInfo.getFatherId() != _object.objectId) {
							_object.objectId = appInfo.getFatherId();
						}

						
						DLog.Log("------set ObjectId-------", "");
						DLog.Log("app name=", appInfo.iconTitle);
						DLog.Log("app fatherId=", "" + appInfo.getFatherId());
						DLog.Log("app appId=", appInfo.appId);
						DLog.Log("res objectId=", "" + _object.objectId);
						DLog.Log("-------------", "");
					} else {
						DLog.Log("------NOT set ObjectId-------", "");
						DLog.Log("app name=", appInfo.iconTitle);
						DLog.Log("app fatherId=", "" + appInfo.getFatherId());
						DLog.Log("app appId=", appInfo.appId);
						DLog.Log("res objectId=", "" + _object.objectId);
						DLog.Log("-------------", "");
					}

					_object.appInfos.add(appInfo);
					
					GSResponseObjects.addObject(appInfo);
				}

				// Registered after all its entries; an existing group with the same objectId is
				// replaced unless addObject protects it.
				GSResponseObjects.addObject(_object);
			}

		} catch (Exception e) {
			e.printStackTrace();

			DLog.Log("", "GsonArray Error=" + e.getMessage());
		}
		
		return _object;
	}

	@SuppressWarnings("unchecked")
	public static void queryWithMode(QueryMode mode, Integer objectId, QueryObjectCompletion completionBlock) {
		try {
			switch (mode) {
				case AppPageInfo: {
					// The callback runs at most once: with the match, or with null when the last
					// element does not match. With an empty store the loop body never runs, so the
					// callback is not called.
					Iterator<GSResponseObject> iterator = GSResponseObjects.createOnce().responseObjects.iterator();
					DLog.Log("responseObjects", "size=" + GSResponseObjects.createOnce().responseObjects.size());
					for (; iterator.hasNext();) {
						GSResponseObject _object = iterator.next();
						DLog.Log("", "query AppPageInfo _object objectId=" + _object.objectId);
						if (Objects.equals(_object.objectId, objectId)) {
							DLog.Log("------find GSResponseObject-------", "");
							DLog.Log("objectId=", "" + _object.objectId);
							DLog.Log("appInfos count=", "" + _object.appInfos.size());
							DLog.Log("-------------", "");
							completionBlock.completion(_object);

							break;
						} else if (!iterator.hasNext()) {
							completionBlock.completion(null);
						}
					}
					
					break;
				}

				case AppSettingInfo: {
					for (Iterator<GSAppInfo> iterator = GSResponseObjects.createOnce().responseAppInfos
							.iterator(); iterator.hasNext();) {
						GSAppInfo _object = iterator.next();
						DLog.Log("query objectId=", "" + objectId);
						DLog.Log("query AppSettingInfo _object fatherId=", "" + _object.getFatherId());
						DLog.Log("query AppSettingInfo _object AppID=", _object.appId);
						DLog.Log("query AppSettingInfo _object AppID to Integer=", "" + IntegerHelper.fromStringValue(_object.appId));
						
						
						// Compares the string appId with the decimal text of objectId, which is
						// "null" when objectId is null. A null appId throws; the exception is
						// caught below and the callback does not run.
						if (_object.appId.equals(""+objectId)) {
							DLog.Log("------find appInfo Object-------", "");
							DLog.Log("app name=", _object.iconTitle);
							DLog.Log("app fatherId=", "" + _object.getFatherId());
							DLog.Log("app appId=", _object.appId);
							DLog.Log("-------------", "");
							completionBlock.completion(_object);
							break;
						} else if (!iterator.hasNext()) {
							completionBlock.completion(null);
						}
					}
					
					break;
				}

				default:
					break;
			}
		} catch (Exception e) {
			DLog.Log("queryWithMode error=", "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		

	}

	/**
	 * Id(父節應用程式id)
	 * @return response object
	 */
	public static GSResponseObject queryResposeObjectWithId(Integer objectId) {
		// Uses Objects.equals, so a null objectId matches a group whose objectId is also null.
		GSResponseObject _query = null;

		GSResponseObjects objects = GSResponseObjects.createOnce();

		for (GSResponseObject _object : objects.responseObjects) {
			if (Objects.equals(_object.objectId, objectId)) {
				_query = _object;
				break;
			}
		}
		return _query;
	}

	/**
	 * 原生程式id
	 * @return response AppInfo object
	 */
	public static GSAppInfo queryAppInfoObjectWithId(Integer objectId) {
		GSAppInfo _query = null;
		GSResponseObjects objects = GSResponseObjects.createOnce();
		for (GSAppInfo _object : objects.responseAppInfos) {
			if (_object.appId.equals(String.valueOf(objectId))) {
				_query = _object;
				break;
			}
		}
		return _query;
	}

	public static void releaseImageWhenReceiveMemorryWarning() {
		DLog.Log("ReceiveMemorryWarning", "");
		ImageDownloader imageDownloader = new ImageDownloader();
		imageDownloader.clearCache();
	}

	/**
	 * appInfos must be set; a null list throws here. Each entry's icon download starts with a null
	 * second argument.
	 */
	public void downloadIconImage() {
		for (Iterator<GSAppInfo> iterator = appInfos.iterator(); iterator.hasNext();) {
			GSAppInfo appInfo = iterator.next();
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.downloadWithUrl(appInfo.iconImageUrl, null);
		}
	}

}
