/*
 * Converts between GSAppInfo and the Favorite entity, which has its own database table, by copying
 * each field across. copyFromAppInfo fills a Favorite supplied by the caller.
 * convertToAppInfoFromFavorite builds a fresh GSAppInfo from a stored favorite, so a saved
 * favorite can be turned back into the object the rest of the app works with. The two directions
 * mirror each other field by field, so a field added to one should also be added to the other.
 */
package com.pritatra.qtaiwan.coredata;

import com.pritatra.qtaiwan.common.ArrayListHelper;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.manager.GSAppInfo;

import java.util.Date;

public class FavoriteHelper {

    /**
     * Writes into the given favorite and returns it rather than creating a new one. If either
     * argument is null, nothing is copied and the result is null.
     */
    public static Favorite copyFromAppInfo(GSAppInfo appInfo, Favorite favorite) {

        if (favorite == null || appInfo == null) {
            favorite = null;

        } else {
            favorite.setAppId(appInfo.appId);
            favorite.setFatherId(appInfo.getFatherId());
            favorite.setTextContent(appInfo.textContent);
            favorite.setLinkUrl(appInfo.linkUrl);
            // Only the menu type's valueIndex integer is stored; convertToAppInfoFromFavorite
            // turns it back into a MenuType with findTypeByInt.
            favorite.setMenuType(appInfo.menuType.valueIndex);
            favorite.setIconTitle(appInfo.iconTitle);
            favorite.setFavoriteTitle(appInfo.favoriteTitle);
            favorite.setGroupPath(appInfo.groupPath);
            // The creation time is stamped when the copy is made rather than taken from appInfo,
            // so copying again refreshes it.
            favorite.setCreateTime(new Date());
            favorite.setBulletContent(appInfo.bulletContent);
            favorite.setBackgroundImageUrl(appInfo.backgroundImageUrl);
            favorite.setBulletTextColorRex(appInfo.bulletTextColorRex);
            favorite.setBulletTitle(appInfo.bulletTitle);
            favorite.setMapInfoAddress(appInfo.mapInfoAddress);
            favorite.setMapInfoBackgroundColorRex(appInfo.mapInfoBackgroundColorRex);
            favorite.setMapInfoPhoneNumber(appInfo.mapInfoPhoneNumber);
            favorite.setMapInfoTextColorRex(appInfo.mapInfoTextColorRex);
            favorite.setMapLat(appInfo.mapLat);
            favorite.setMapLng(appInfo.mapLng);
            favorite.setMapPushMessage(appInfo.mapPushMessage);
            favorite.setMapStroeIconUrl(appInfo.mapStroeIconUrl);
            favorite.setVoiceMp3Url(appInfo.voiceMp3Url);
            favorite.setIconWidth(appInfo.iconWidth);
            favorite.setIconHeight(appInfo.iconHeight);
            favorite.setListWidth(appInfo.listWidth);
            favorite.setListHeight(appInfo.listHeight);
            favorite.setPhotoWidth(appInfo.photoWidth);
            favorite.setPhotoHeight(appInfo.photoHeight);
            favorite.setCoverFlowWidth(appInfo.coverFlowWidth);
            favorite.setCoverFlowHeight(appInfo.coverFlowHeight);
            favorite.setIconColumeNumber(appInfo.iconColumeNumber);
            favorite.setListCellSubTitle(appInfo.listCellSubTitle);
            favorite.setPhotoContentText(appInfo.photoContentText);
            favorite.setGsmPhoneNumber(appInfo.gsmPhoneNumber);
            favorite.setIconImageUrl(appInfo.iconImageUrl);
            favorite.setEbookUrl(appInfo.ebookUrl);
            // Ads are converted only when the list is non-empty. Otherwise, whatever ad data the
            // favorite already held is left as it was.
            if (!GSNull.isEmpty(appInfo.adDataObjects))
                favorite.setAdDataObjects(ArrayListHelper.convertFromAdList(appInfo.adDataObjects));
        }

        return favorite;
    }


    /**
     * Returns null for a null favorite, otherwise a new GSAppInfo. createTime has no counterpart
     * on GSAppInfo and is not carried over.
     */
    public static GSAppInfo convertToAppInfoFromFavorite(Favorite favorite) {
        GSAppInfo appInfo = null;

        if (favorite != null) {
            appInfo = new GSAppInfo();

            appInfo.setAppId(favorite.getAppId());
            // The father id goes back in as a string through String.valueOf.
            appInfo.setFatherId(String.valueOf(favorite.getFatherId()));
            appInfo.textContent = favorite.getTextContent();
            appInfo.linkUrl = favorite.getLinkUrl();
            appInfo.menuType = GSAppInfo.MenuType.findTypeByInt(favorite.getMenuType());
            appInfo.iconTitle = favorite.getIconTitle();
            appInfo.favoriteTitle = favorite.getFavoriteTitle();
            appInfo.groupPath = favorite.getGroupPath();
            appInfo.bulletContent = favorite.getBulletContent();
            appInfo.backgroundImageUrl = favorite.getBackgroundImageUrl();
            appInfo.bulletTextColorRex = favorite.getBulletTextColorRex();
            appInfo.bulletTitle = favorite.getBulletTitle();
            appInfo.mapInfoAddress = favorite.getMapInfoAddress();
            appInfo.mapInfoBackgroundColorRex = favorite.getMapInfoBackgroundColorRex();
            appInfo.mapInfoPhoneNumber = favorite.getMapInfoPhoneNumber();
            appInfo.mapInfoTextColorRex = favorite.getMapInfoTextColorRex();
            appInfo.mapLat = favorite.getMapLat();
            appInfo.mapLng = favorite.getMapLng();
            appInfo.mapPushMessage = favorite.getMapPushMessage();
            appInfo.mapStroeIconUrl = favorite.getMapStroeIconUrl();
            appInfo.voiceMp3Url = favorite.getVoiceMp3Url();
            appInfo.iconWidth = favorite.getIconWidth();
            appInfo.iconHeight = favorite.getIconHeight();
            appInfo.listWidth = favorite.getListWidth();
            appInfo.listHeight = favorite.getListHeight();
            appInfo.photoWidth = favorite.getPhotoWidth();
            appInfo.photoHeight = favorite.getPhotoHeight();
            appInfo.coverFlowWidth = favorite.getCoverFlowWidth();
            appInfo.coverFlowHeight = favorite.getCoverFlowHeight();
            appInfo.iconColumeNumber = favorite.getIconColumeNumber();
            appInfo.listCellSubTitle = favorite.getListCellSubTitle();
            appInfo.photoContentText = favorite.getPhotoContentText();
            appInfo.gsmPhoneNumber = favorite.getGsmPhoneNumber();
            appInfo.iconImageUrl = favorite.getIconImageUrl();
            appInfo.ebookUrl = favorite.getEbookUrl();
            // With an empty stored ad list, adDataObjects keeps whatever value a new GSAppInfo
            // starts with.
            if (!GSNull.isEmpty(favorite.getAdDataObjects()))
                appInfo.adDataObjects = ArrayListHelper.converToAdList(favorite.getAdDataObjects());

        }

        return appInfo;
    }
}
