/*
 * Holds one app or menu entry built from a parsed JSON record, plus a process-wide record of which
 * app ids have already shown their bullet text. initWithAppInfoJson copies the record field by
 * field into a new instance. Along the way it normalizes the father id, app id, menu type, URLs
 * and sizes. The group path string becomes a list of ids that the two query methods index into;
 * both return 0 when the lookup throws. shouldShowBulletWhereAppId works only on a lazily created
 * shared instance, which is separate from the instances the JSON factory returns.
 */
package com.pritatra.qtaiwan.manager;

import com.pritatra.qtaiwan.common.ArrayListHelper;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.common.StringHelper;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSBaseDataResultJson;

import java.util.ArrayList;
import java.util.List;

public class GSAppInfo {
	public static final String SearchKeyFirstResponseObjectCode = "2147483647"; // Integer.MAX_VALUE
	public static final String HOME_PAGE_HEALTH = "2";
	/**
	 * setAppId stores this id when the incoming app id is the non-numeric key KEY_PUSH_MSG_APP_ID.
	 */
	public static final String PUSH_MSG_APP_ID = "2147483627";	// Integer.MAX_VALUE - 20
	public static final String KEY_PUSH_MSG_APP_ID = "notify_center";

	/**
	 * Created by sharedManager; of its fields only the bullet stock is ever filled.
	 */
	private static GSAppInfo _sharedInstance = null;
	public String gsmPhoneNumber;
	public String groupPath;
	public String iconTitle;
	public String favoriteTitle;
	public String iconImageUrl;
	public String bulletTitle;
	public String bulletContent;
	public String listCellSubTitle;
	public String voiceMp3Url;
	public String backgroundImageUrl;
	public String appId;
	/**
	* 用來比較要不要顯示跑馬燈的
	*/
	private List<String> bulletAlertShowOnceStock;
	private String fatherId;
	public Integer iconColumeNumber;
	public String mapStroeIconUrl;
	public String mapLng;
	public String mapLat;
	public String mapInfoPhoneNumber;
	public String mapInfoAddress;
	public String mapInfoTextColorRex;
	public String mapInfoBackgroundColorRex;
	public String mapPushMessage;
	public String bulletTextColorRex;
	public String photoImageUrl;
	public String textContent;
	public String photoContentText;
	public String linkUrl;
	/**
	 * Set through MenuType.findTypeByInt, so an unknown integer ends up as Icon.
	 */
	public MenuType menuType;
	/**
	 * Stays null when the JSON record carries an empty list.
	 */
	public List<AdDataObject> adDataObjects;
	public String ebookUrl;

	/**
	 * After initWithAppInfoJson, iconWidth and iconHeight are at least 20; the list, cover flow
	 * and photo sizes have no floor.
	 */
	public Integer iconWidth;
	public Integer iconHeight;
	public Integer listWidth;
	public Integer listHeight;
	public Integer coverFlowWidth;
	public Integer coverFlowHeight;
	public Integer photoWidth;
	public Integer photoHeight;


	/**
	* 供其他類別確認決策用
	*/
	public enum MenuType {
		Icon(1),
		List(2),
		Coverflow(3),
		Text(4),
		Link(5),
		Photo(6),
		News(7),
		Ebook(8);

		public int valueIndex;

		MenuType(int intValue) {
			valueIndex = intValue;
		}

		/**
		 * Linear scan over the constants; the first match wins, and Icon is returned when nothing
		 * matches. For example, 7 gives News, while 0 or 9 give Icon.
		 */
		public static MenuType findTypeByInt(int intValue) {
			MenuType _menuType = Icon;
			for (MenuType menuType : MenuType.values()) {
				if (menuType.valueIndex == intValue) {
					_menuType = menuType;
					break;
				}
			}
			return _menuType;
		}

		/**
		 * Only News maps to an API (SMART_NEWS_PHP); every other type returns null, so callers
		 * must check for null.
		 */
		public GSHTTPClientManager.GSAPIs api() {
			GSHTTPClientManager.GSAPIs _api = null;
			switch (this) {
			case News:
				_api = GSHTTPClientManager.GSAPIs.SMART_NEWS_PHP;
				break;

			default:
				break;
			}
			return _api;
		}
	}


	/**
	 * The stock list is created together with the instance, so callers never see it null.
	 */
	private static GSAppInfo sharedManager() {
		if (_sharedInstance == null) {
			_sharedInstance = new GSAppInfo();
			_sharedInstance.bulletAlertShowOnceStock = new ArrayList<String>();
		}
		
		return _sharedInstance;
	}

	private void addBulletAlertStock(String appId) {
		bulletAlertShowOnceStock.add(appId);
	}

	/**
	 * Test-and-record: the first call for an id returns true and stores the id, and later calls
	 * return false for the rest of the process. For example, "12" gives true, then "12" gives
	 * false. A null id is stored and matched like any other.
	 */
	public static boolean shouldShowBulletWhereAppId(String appId) {
		GSAppInfo manager = sharedManager();
		boolean _isContains = manager.bulletAlertShowOnceStock.contains(appId);
		if (!_isContains) {
			manager.addBulletAlertStock(appId);
		}
		
		return !_isContains;
	}



	/**
	 * Returns a new instance each call, not the shared one. Its bullet stock stays null, which is
	 * fine because only the shared instance reads that list.
	 */
	public static GSAppInfo initWithAppInfoJson(GSBaseDataResultJson baseDataResultJson) {
		GSAppInfo _appInfo = new GSAppInfo();
	
		_appInfo.setFatherId(baseDataResultJson.getFatherId());
		_appInfo.setAppId(baseDataResultJson.getAppId());
		_appInfo.setBackgroundImageUrl(baseDataResultJson.getBackgroundImageUrl());
		_appInfo.setIconImageUrl(baseDataResultJson.getIconImageUrl());
		_appInfo.setPhotoImageUrl(baseDataResultJson.getPhotoImageUrl());
		_appInfo.setVoiceMp3Url(baseDataResultJson.getVoiceMp3Url());
		
		_appInfo.favoriteTitle = baseDataResultJson.getFavoriteTitle();
		_appInfo.bulletTitle = baseDataResultJson.getBulletTitle();
		_appInfo.bulletContent = baseDataResultJson.getBulletContent();
		_appInfo.bulletTextColorRex = baseDataResultJson.getBulletTextColorRex();
		_appInfo.listCellSubTitle = baseDataResultJson.getListCellSubTitle();
		_appInfo.photoContentText = baseDataResultJson.getPhotoContentText();
		_appInfo.gsmPhoneNumber = baseDataResultJson.getGsmPhoneNumber();
		_appInfo.iconColumeNumber = baseDataResultJson.getIconColumeNumber();
		_appInfo.iconTitle = baseDataResultJson.getIconTitle();
		_appInfo.mapStroeIconUrl = baseDataResultJson.getMapStroeIconUrl();
		_appInfo.mapLng = baseDataResultJson.getMapLng();
		_appInfo.mapLat = baseDataResultJson.getMapLat();
		_appInfo.mapInfoPhoneNumber = baseDataResultJson.getMapInfoPhoneNumber();
		_appInfo.mapInfoAddress = baseDataResultJson.getMapInfoAddress();
		_appInfo.mapInfoTextColorRex = baseDataResultJson.getMapInfoTextColorRex();
		_appInfo.mapInfoBackgroundColorRex = baseDataResultJson.getMapInfoBackgroundColorRex();
		_appInfo.mapPushMessage = baseDataResultJson.getMapPushMessage();
		_appInfo.groupPath = baseDataResultJson.getGroupPath();
		_appInfo.textContent = baseDataResultJson.getTextContent();
		// Only the link and ebook URLs go through StringHelper.UTF8Encode; the image and voice
		// URLs are stored as received.
		_appInfo.linkUrl = StringHelper.UTF8Encode(baseDataResultJson.getLinkUrl());
		_appInfo.ebookUrl = StringHelper.UTF8Encode(baseDataResultJson.getEbookUrl());
		_appInfo.menuType = MenuType.findTypeByInt(baseDataResultJson.getMenuType());

		if (!GSNull.isEmpty(baseDataResultJson.getAdDataObjects())) {
			_appInfo.adDataObjects = baseDataResultJson.getAdDataObjects();
		}

		// Icon sizes go through setters that raise them to 20; the other sizes are converted with
		// IntegerHelper and nothing else.
		_appInfo.setIconWidth(baseDataResultJson.getIconWidth());
		_appInfo.setIconHeight(baseDataResultJson.getIconHeight());
		_appInfo.listWidth = IntegerHelper.fromStringValue(baseDataResultJson.getListWidth());
		_appInfo.listHeight = IntegerHelper.fromStringValue(baseDataResultJson.getListHeight());
		_appInfo.coverFlowWidth = IntegerHelper.fromStringValue(baseDataResultJson.getCoverFlowWidth());
		_appInfo.coverFlowHeight = IntegerHelper.fromStringValue(baseDataResultJson.getCoverFlowHeight());
		_appInfo.photoWidth = IntegerHelper.fromStringValue(baseDataResultJson.getPhotoWidth());
		_appInfo.photoHeight = IntegerHelper.fromStringValue(baseDataResultJson.getPhotoHeight());

		return _appInfo;
	}

	

	/**
	 * Parses the stored string on every call. "-1" marks a null father id in the JSON, and "0"
	 * marks an empty one.
	 */
	public Integer getFatherId() {
		return Integer.valueOf(fatherId);
	}

	/**
	 * Null becomes "-1", "" becomes "0", and anything else is kept, so "35" stays "35".
	 */
	public void setFatherId(String fatherId) {
		if (fatherId != null) {
			if (fatherId.length() > 0) {
				this.fatherId = fatherId;
			} else {
				this.fatherId = "0";
			}
		} else {
			this.fatherId = "-1";
		}
	}

	
	/**
	 * When IntegerHelper gives a value above 0, the id replaces the current one. Otherwise only
	 * the push key is mapped to PUSH_MSG_APP_ID. Any other value leaves appId unchanged, which on
	 * a fresh instance means null.
	 */
	public void setAppId(String appId) {
		
		if (IntegerHelper.fromStringValue(appId) > 0) {
			if (!appId.equals(this.appId)) {
				this.appId = appId;
			}
			
			
		} else {
			if (!GSNull.isEmpty(appId)) {
				if (appId.equals(KEY_PUSH_MSG_APP_ID)) {
					this.appId = PUSH_MSG_APP_ID;
				}
			}
			
		}
	}

	private void setIconWidth(String iconWidth) {
		int _value = IntegerHelper.fromStringValue(iconWidth);
		// Clamp example: "12" becomes 20, and "48" stays 48.
		if (_value < 20) {
			_value = 20;
		}
		this.iconWidth = _value;
	}
	private void setIconHeight(String iconHeight) {
		int _value = IntegerHelper.fromStringValue(iconHeight);
		if (_value < 20) {
			_value = 20;
		}
		this.iconHeight = _value;
	}
	
	private void setVoiceMp3Url(String voiceMp3Url) {
		this.voiceMp3Url = voiceMp3Url;
	}

	private void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	private void setPhotoImageUrl(String photoImageUrl) {
		this.photoImageUrl = photoImageUrl;
	}

	private void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	/**
	 * backStackCount is a position in the path list. For example, path "0|5|9" with index 2 gives
	 * 9. An index out of range, or a null list, is caught and yields 0.
	 */
	public Integer queryIdAtPathIndex(Integer backStackCount) {
		Integer pathId = 0;
		try {
			List<String> array = getGroupPathArray();
			pathId = IntegerHelper.fromStringValue(array.get(backStackCount));
		} catch (Exception e) {
			e.printStackTrace();
			DLog.Log("ERROR=", "" + e.getMessage());
		}
		return pathId;
	}

	/**
	 * @param whereNeedPopToCoverFlow 為 true 時取父節點再往上一層的 id
	 * @return 群組路徑中對應的 id，失敗時為 0 */
	public Integer queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(boolean whereNeedPopToCoverFlow) {
		Integer currentDetailId = 0;
		
		try {
			List<String> array = getGroupPathArray();
			
			Integer popFatherId = 0;
			
			// Locates fatherId in the path, then steps back one place when popping. With path
			// [0,5,9] and fatherId "9", false gives 9 and true gives 5. A missing fatherId (index
			// -1) throws in get, which is caught and gives 0.
			Integer currentIndex = array.indexOf(fatherId);
			if (whereNeedPopToCoverFlow) {
				currentIndex--;
			}
			
			currentDetailId = IntegerHelper.fromStringValue(array.get(currentIndex));
			
			DLog.Log("popFatherId=", "" + currentDetailId);
		} catch (Exception e) {
			e.printStackTrace();
			DLog.Log("ERROR=", "" + e.getMessage());
		}
		
		return currentDetailId;
	}

	
	/**
	 * Returns null when groupPath is empty or when splitting fails.
	 */
	public List<String> getGroupPathArray() {
		try {
			if (!GSNull.isEmpty(groupPath)) {
				String _groupPath = groupPath;
				
				// The "0" is joined without a separator. So "|5|9" becomes "0|5|9", while "5|9"
				// becomes "05|9". A path such as "012|4" already starts with "0" and is left
				// alone.
				if (!groupPath.startsWith("0")) {
					_groupPath = "0".concat(groupPath);
				}
				
				DLog.Log("", "groupPath=" + _groupPath);
				// split takes a regex, so the pipe must be escaped.
				String[] _split = _groupPath.split("\\|");
				List<String> splitable = ArrayListHelper.castStringArray(_split);
				
				
				if (splitable != null) {
					for (String _value : splitable) {
						DLog.Log("splitable", "_value=" + _value);
					}
					
					// When SMART_APP_FATHER_ID appears after the first position, every entry
					// before it is dropped and "0" is put back in front. For example, [0,3,F,9]
					// gives count 2, two removals leave [F,9], and the result is [0,F,9].
					if (splitable.indexOf(Tools.SMART_APP_FATHER_ID) > 0) {
						for (Integer i = 0, count = splitable.indexOf(Tools.SMART_APP_FATHER_ID); i < count; i++) {
							splitable.remove(0);
						}
						
						splitable.add(0, "0");
					}
					
					for (String _value : splitable) {
						DLog.Log("splitable", "_value=" + _value);
					}
					
					return splitable;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			DLog.Log("ERROR=", "" + e.getMessage());
		}
		
		return null;
	}
	
	
	/**
	 * @return title text. 供Activity 的標題
	 */
	public String getNavigationTitleText() {
		// Used as the Activity title; an empty favorite title falls back to the icon title.
		if (!GSNull.isEmpty(favoriteTitle)) {
			return favoriteTitle;
		} else {
			return iconTitle;
		}
	}
	
}
