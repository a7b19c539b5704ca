/*
 * Process-wide store, created lazily, holding parsed groups and individual entries that
 * GSResponseObject fills and searches. addObject dispatches on the runtime type. It replaces a
 * stored item that has the same id, except when the stored item carries a protected id from Tools,
 * in which case the stored one is kept. removeAll empties both lists.
 */
package com.pritatra.qtaiwan.manager;

import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class GSResponseObjects {
	private static GSResponseObjects instance = null;

	public List<GSResponseObject> responseObjects = new ArrayList<GSResponseObject>();

	public List<GSAppInfo> responseAppInfos = new ArrayList<GSAppInfo>();

	public static GSResponseObjects createOnce() {
		if (instance == null) {
			instance = new GSResponseObjects();
		}

		return instance;
	}

	public void removeAll() {
		responseObjects.clear();
		responseAppInfos.clear();

		// Lists obtained before this call still point to the old, now cleared instances.
		responseObjects = new ArrayList<GSResponseObject>();
		responseAppInfos = new ArrayList<GSAppInfo>();
	}

	/**
	 * Objects of any other type are ignored.
	 */
	public static <T> void addObject(T object) {
		if (object instanceof GSResponseObject) {
			GSResponseObject _object = (GSResponseObject) object;
			GSResponseObject _queryed = GSResponseObject.queryResposeObjectWithId(_object.objectId);
			List<GSResponseObject> array = GSResponseObjects.createOnce().responseObjects;
			if (!GSNull.isEmpty(_queryed)) {
				// An existing group whose objectId equals Tools.SMART_APP_ID, parsed as an
				// integer, is kept and the new one is dropped. Otherwise the old one is removed
				// and the new one is appended at the end, so order changes.
				if (!IntegerHelper.fromStringValue(Tools.SMART_APP_ID).equals(_queryed.objectId)) {
					array.remove(_queryed);
					array.add(_object);
				}
			} else {
				array.add(_object);
			}

		} else if (object instanceof GSAppInfo) {
			GSAppInfo _object = (GSAppInfo) object;
			GSAppInfo _queryed = GSResponseObject.queryAppInfoObjectWithId(IntegerHelper.fromStringValue(_object.appId));
			List<GSAppInfo> _array = GSResponseObjects.createOnce().responseAppInfos;
			if (!GSNull.isEmpty(_queryed)) {
				// Same rule for entries: an existing entry whose appId equals SMART_APP_FATHER_ID
				// is kept, and the new entry is dropped.
				if (!_queryed.appId.equals(Tools.SMART_APP_FATHER_ID)) {
					_array.remove(_queryed);
					_array.add(_object);
				}

			} else {
				_array.add(_object);
			}

		}
	}
}
