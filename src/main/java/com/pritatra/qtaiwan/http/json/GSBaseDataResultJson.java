/*
 * Gson maps one base-data record from the server onto these private fields through their
 * @SerializedName keys, and the getters pass the values on to callers. Almost every value stays
 * the raw JSON string. Only getIconColumeNumber and getMenuType convert theirs through
 * IntegerHelper.fromStringValue, and data_ad becomes a list of AdDataObject. A key missing from
 * the JSON leaves its field null, because Gson assigns only the keys it finds. The public setters
 * let code build or patch a record by hand with the same raw strings Gson would store.
 */
package com.pritatra.qtaiwan.http.json;

import com.google.gson.annotations.SerializedName;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.manager.AdDataObject;

import java.util.List;

/**
 * Gson writes the fields by reflection, which unused-member checks cannot see, so that warning is
 * silenced for the class.
 */
@SuppressWarnings("unused")
public class GSBaseDataResultJson extends GSResultJson {

    @SerializedName("father_id")
    private String fatherId;
    /**
     * The JSON "id" key lands in appId.
     */
    @SerializedName("id")
    private String appId;
    @SerializedName("basic_favorites")
    private String favoriteTitle;
    @SerializedName("basic_bullet_title")
    private String bulletTitle;
    @SerializedName("basic_bullet_content")
    private String bulletContent;
    @SerializedName("basic_desc")
    private String listCellSubTitle;
    @SerializedName("basic_photo_content")
    private String photoContentText;
    @SerializedName("basic_ebook_url")
    private String ebookUrl;
    /**
     * basic_banner_4 feeds voiceMp3Url, while banners 1, 2 and 3 feed the background, photo and
     * icon image URLs out of numeric order. When editing, match keys, not field positions.
     */
    @SerializedName("basic_banner_4")
    private String voiceMp3Url;
    @SerializedName("basic_phone_gsm")
    private String gsmPhoneNumber;
    /**
     * Kept as text. getIconColumeNumber converts it on every read instead of once at parse time.
     */
    @SerializedName("basic_icon_col_num")
    private String iconColumeNumber;
    @SerializedName("basic_title")
    private String iconTitle;
    @SerializedName("basic_banner_1")
    private String backgroundImageUrl;
    @SerializedName("basic_banner_3")
    private String photoImageUrl;
    @SerializedName("basic_banner_2")
    private String iconImageUrl;
    @SerializedName("basic_link_url")
    private String linkUrl;
    /**
     * The ColorRex fields hold raw strings with no parsing here, so callers receive exactly the
     * server text.
     */
    @SerializedName("basic_color_1")
    private String bulletTextColorRex;
    /**
     * Stored as a string and converted to a primitive int only in getMenuType.
     */
    @SerializedName("basic_type")
    private String menuType;
    @SerializedName("map_banner_1")
    private String mapStroeIconUrl;
    /**
     * map_lng and map_lat stay strings, so callers needing coordinates must parse them. A missing
     * key gives null, not zero.
     */
    @SerializedName("map_lng")
    private String mapLng;
    @SerializedName("map_lat")
    private String mapLat;
    @SerializedName("map_phone")
    private String mapInfoPhoneNumber;
    @SerializedName("map_address")
    private String mapInfoAddress;
    @SerializedName("map_color_1")
    private String mapInfoTextColorRex;
    @SerializedName("map_color_2")
    private String mapInfoBackgroundColorRex;
    @SerializedName("map_msg")
    private String mapPushMessage;
    @SerializedName("group_path")
    private String groupPath;
    @SerializedName("basic_paper_content")
    private String textContent;
    /**
     * The only nested structure: Gson builds each element of the data_ad array into an
     * AdDataObject. An absent key leaves the list null rather than empty.
     */
    @SerializedName("data_ad")
    private List<AdDataObject> adDataObjects;
    /**
     * These width and height pairs for icon, list, cover flow and photo are stored and returned as
     * strings with no conversion, unlike the icon column count.
     */
    @SerializedName("basic_icon_width")
    private String iconWidth;
    @SerializedName("basic_icon_height")
    private String iconHeight;
    @SerializedName("basic_list_width")
    private String listWidth;
    @SerializedName("basic_list_height")
    private String listHeight;
    @SerializedName("basic_coverflow_width")
    private String coverFlowWidth;
    @SerializedName("basic_coverflow_height")
    private String coverFlowHeight;
    @SerializedName("basic_photo_width")
    private String photoWidth;
    @SerializedName("basic_photo_height")
    private String photoHeight;

    public String getFatherId() {
        return fatherId;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFavoriteTitle() {
        return favoriteTitle;
    }

    public void setFavoriteTitle(String favoriteTitle) {
        this.favoriteTitle = favoriteTitle;
    }

    public String getBulletTitle() {
        return bulletTitle;
    }

    public void setBulletTitle(String bulletTitle) {
        this.bulletTitle = bulletTitle;
    }

    public String getBulletContent() {
        return bulletContent;
    }

    public void setBulletContent(String bulletContent) {
        this.bulletContent = bulletContent;
    }

    public String getBulletTextColorRex() {
        return bulletTextColorRex;
    }

    public void setBulletTextColorRex(String bulletTextColorRex) {
        this.bulletTextColorRex = bulletTextColorRex;
    }

    public String getListCellSubTitle() {
        return listCellSubTitle;
    }

    public void setListCellSubTitle(String listCellSubTitle) {
        this.listCellSubTitle = listCellSubTitle;
    }

    public String getPhotoContentText() {
        return photoContentText;
    }

    public void setPhotoContentText(String photoContentText) {
        this.photoContentText = photoContentText;
    }

    public String getVoiceMp3Url() {
        return voiceMp3Url;
    }

    public void setVoiceMp3Url(String voiceMp3Url) {
        this.voiceMp3Url = voiceMp3Url;
    }

    public String getGsmPhoneNumber() {
        return gsmPhoneNumber;
    }

    public void setGsmPhoneNumber(String gsmPhoneNumber) {
        this.gsmPhoneNumber = gsmPhoneNumber;
    }

    /**
     * Converts on every call and never replaces the stored string with the parsed number.
     */
    public Integer getIconColumeNumber() {
        return IntegerHelper.fromStringValue(iconColumeNumber);
    }

    /**
     * Takes the raw string, so a value set here goes through the same conversion as one from Gson.
     */
    public void setIconColumeNumber(String iconColumeNumber) {
        this.iconColumeNumber = iconColumeNumber;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getPhotoImageUrl() {
        return photoImageUrl;
    }

    public void setPhotoImageUrl(String photoImageUrl) {
        this.photoImageUrl = photoImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getMapStroeIconUrl() {
        return mapStroeIconUrl;
    }

    public void setMapStroeIconUrl(String mapStroeIconUrl) {
        this.mapStroeIconUrl = mapStroeIconUrl;
    }

    public String getMapLng() {
        return mapLng;
    }

    public void setMapLng(String mapLng) {
        this.mapLng = mapLng;
    }

    public String getMapLat() {
        return mapLat;
    }

    public void setMapLat(String mapLat) {
        this.mapLat = mapLat;
    }

    public String getMapInfoPhoneNumber() {
        return mapInfoPhoneNumber;
    }

    public void setMapInfoPhoneNumber(String mapInfoPhoneNumber) {
        this.mapInfoPhoneNumber = mapInfoPhoneNumber;
    }

    public String getMapInfoAddress() {
        return mapInfoAddress;
    }

    public void setMapInfoAddress(String mapInfoAddress) {
        this.mapInfoAddress = mapInfoAddress;
    }

    public String getMapInfoTextColorRex() {
        return mapInfoTextColorRex;
    }

    public void setMapInfoTextColorRex(String mapInfoTextColorRex) {
        this.mapInfoTextColorRex = mapInfoTextColorRex;
    }

    public String getMapInfoBackgroundColorRex() {
        return mapInfoBackgroundColorRex;
    }

    public void setMapInfoBackgroundColorRex(String mapInfoBackgroundColorRex) {
        this.mapInfoBackgroundColorRex = mapInfoBackgroundColorRex;
    }

    public String getMapPushMessage() {
        return mapPushMessage;
    }

    public void setMapPushMessage(String mapPushMessage) {
        this.mapPushMessage = mapPushMessage;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getEbookUrl() {
        return ebookUrl;
    }

    public void setEbookUrl(String ebookUrl) {
        this.ebookUrl = ebookUrl;
    }

    /**
     * Unlike getIconColumeNumber, this exposes the converted menu type as a primitive int.
     */
    public int getMenuType() {
        return IntegerHelper.fromStringValue(menuType);
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object.
     */
    public List<AdDataObject> getAdDataObjects() {
        return adDataObjects;
    }

    /**
     * Keeps the caller's list reference as is, without copying it.
     */
    public void setAdDataObjects(List<AdDataObject> adDataObjects) {
        this.adDataObjects = adDataObjects;
    }

    public String getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(String iconWidth) {
        this.iconWidth = iconWidth;
    }

    public String getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(String iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getListWidth() {
        return listWidth;
    }

    public void setListWidth(String listWidth) {
        this.listWidth = listWidth;
    }

    public String getListHeight() {
        return listHeight;
    }

    public void setListHeight(String listHeight) {
        this.listHeight = listHeight;
    }

    public String getCoverFlowWidth() {
        return coverFlowWidth;
    }

    public void setCoverFlowWidth(String coverFlowWidth) {
        this.coverFlowWidth = coverFlowWidth;
    }

    public String getCoverFlowHeight() {
        return coverFlowHeight;
    }

    public void setCoverFlowHeight(String coverFlowHeight) {
        this.coverFlowHeight = coverFlowHeight;
    }

    public String getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(String photoWidth) {
        this.photoWidth = photoWidth;
    }

    public String getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(String photoHeight) {
        this.photoHeight = photoHeight;
    }
}
