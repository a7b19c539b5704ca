/*
 * Persists each favorite as one ORMLite row in the Favorite table, each annotated field being a
 * column named after the field. Apart from the date and the ad array, the columns hold strings or
 * boxed Integers, so a value never set reads back as null rather than 0 or an empty string. The
 * accessors only read and write the fields. Nothing reaches the database until a DAO creates or
 * updates the object, and the row then takes the current field values.
 */
package com.pritatra.qtaiwan.coredata;

import com.pritatra.qtaiwan.manager.AdDataObject;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One row per favorite, a copy of a GSAppInfo made by FavoriteHelper. Rows list in sort order.
 */
@DatabaseTable(tableName = "Favorite")
public class Favorite extends GSManagedObject {

    /**
     * ORMLite fills this when the row is inserted, so it is null on a favorite that has not been
     * created yet. It is package-private with no setter, which leaves it to the ORM and to code in
     * this package.
     */
    @DatabaseField(generatedId = true)
    Integer id;

    /**
     * Separate from the generated id and set only through setUuid; a favorite saved without one
     * keeps a null uuid.
     */
    @DatabaseField
    private String uuid; // 唯一ID

    /**
     * Written as text in the pattern yyyy/MM/dd HH:mm:ss, so a time comes back with whole seconds
     * only: 10:15:30.750 is read as 10:15:30. Changing the pattern would leave older rows in a
     * form the new pattern may fail to parse.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy/MM/dd HH:mm:ss")
    private Date createTime;//创建时间

    @DatabaseField
    private String appId;

    /**
     * Boxed like the other Integer columns, so a favorite with no father keeps null here instead
     * of 0.
     */
    @DatabaseField
    private Integer fatherId;

    /**
     * The value rows are listed by. The annotation sets no uniqueness, so two favorites can share
     * the same number.
     */
    @DatabaseField
    private Integer sort;

    @DatabaseField
    private Integer menuType;

    @DatabaseField
    private String iconTitle;

    @DatabaseField
    private String favoriteTitle;

    /**
     * Kept as one string; this class neither splits nor checks it.
     */
    @DatabaseField
    private String groupPath;

    @DatabaseField
    private String textContent;

    @DatabaseField
    private String linkUrl;

    @DatabaseField
    private String ebookUrl;

    @DatabaseField
    private String bulletTitle;

    @DatabaseField
    private String bulletContent;

    @DatabaseField
    private String bulletTextColorRex;

    @DatabaseField
    private String backgroundImageUrl;

    @DatabaseField
    private String iconImageUrl;

    @DatabaseField
    private String voiceMp3Url;

    @DatabaseField
    private String listCellSubTitle;

    @DatabaseField
    private String photoContentText;

    @DatabaseField
    private String gsmPhoneNumber;

    /**
     * The column takes the field's spelling, mapStroeIconUrl, so correcting the spelling would
     * rename the column and older rows would no longer fill it.
     */
    @DatabaseField
    private String mapStroeIconUrl;

    /**
     * mapLat and mapLng are strings, not numbers, so any numeric use has to parse them and handle
     * null or text that is not a number.
     */
    @DatabaseField
    private String mapLat;

    @DatabaseField
    private String mapLng;

    @DatabaseField
    private String mapInfoPhoneNumber;

    @DatabaseField
    private String mapInfoAddress;

    @DatabaseField
    private String mapInfoTextColorRex;

    @DatabaseField
    private String mapInfoBackgroundColorRex;

    @DatabaseField
    private String mapPushMessage;

    /**
     * Unboxing any of these size and count Integers into an int throws a NullPointerException when
     * the column was never set.
     */
    @DatabaseField
    private Integer iconColumeNumber;

    @DatabaseField
    private Integer iconWidth;

    @DatabaseField
    private Integer iconHeight;

    @DatabaseField
    private Integer listWidth;

    @DatabaseField
    private Integer listHeight;

    @DatabaseField
    private Integer coverFlowWidth;

    @DatabaseField
    private Integer coverFlowHeight;

    @DatabaseField
    private Integer photoWidth;

    @DatabaseField
    private Integer photoHeight;

    /**
     * Held as one serialized array, the form ArrayListHelper converts to and from.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private AdDataObject[] adDataObjects;

    /**
     * Overrides GSManagedObject's getId with the generated key, so it answers null before the
     * first insert.
     */
    @Override
    public Integer getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the held Date itself, so changing it changes this favorite, though the row changes
     * only on the next save.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date object, so later changes the caller makes to it show up here too.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Integer getFatherId() {
        return fatherId;
    }

    public void setFatherId(Integer fatherId) {
        this.fatherId = fatherId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getMenuType() {
        return menuType;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getFavoriteTitle() {
        return favoriteTitle;
    }

    public void setFavoriteTitle(String favoriteTitle) {
        this.favoriteTitle = favoriteTitle;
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

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getVoiceMp3Url() {
        return voiceMp3Url;
    }

    public void setVoiceMp3Url(String voiceMp3Url) {
        this.voiceMp3Url = voiceMp3Url;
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

    public String getGsmPhoneNumber() {
        return gsmPhoneNumber;
    }

    public void setGsmPhoneNumber(String gsmPhoneNumber) {
        this.gsmPhoneNumber = gsmPhoneNumber;
    }

    public String getMapStroeIconUrl() {
        return mapStroeIconUrl;
    }

    public void setMapStroeIconUrl(String mapStroeIconUrl) {
        this.mapStroeIconUrl = mapStroeIconUrl;
    }

    public String getMapLat() {
        return mapLat;
    }

    public void setMapLat(String mapLat) {
        this.mapLat = mapLat;
    }

    public String getMapLng() {
        return mapLng;
    }

    public void setMapLng(String mapLng) {
        this.mapLng = mapLng;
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

    public Integer getIconColumeNumber() {
        return iconColumeNumber;
    }

    public void setIconColumeNumber(Integer iconColumeNumber) {
        this.iconColumeNumber = iconColumeNumber;
    }

    public Integer getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(Integer iconWidth) {
        this.iconWidth = iconWidth;
    }

    public Integer getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(Integer iconHeight) {
        this.iconHeight = iconHeight;
    }

    public Integer getListWidth() {
        return listWidth;
    }

    public void setListWidth(Integer listWidth) {
        this.listWidth = listWidth;
    }

    public Integer getListHeight() {
        return listHeight;
    }

    public void setListHeight(Integer listHeight) {
        this.listHeight = listHeight;
    }

    public Integer getCoverFlowWidth() {
        return coverFlowWidth;
    }

    public void setCoverFlowWidth(Integer coverFlowWidth) {
        this.coverFlowWidth = coverFlowWidth;
    }

    public Integer getCoverFlowHeight() {
        return coverFlowHeight;
    }

    public void setCoverFlowHeight(Integer coverFlowHeight) {
        this.coverFlowHeight = coverFlowHeight;
    }

    public Integer getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(Integer photoWidth) {
        this.photoWidth = photoWidth;
    }

    public Integer getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(Integer photoHeight) {
        this.photoHeight = photoHeight;
    }

    /**
     * Returns the held array itself, so editing its elements edits this favorite with no copy
     * made; the column changes only when the object is saved again.
     */
    public AdDataObject[] getAdDataObjects() {
        return adDataObjects;
    }

    /**
     * Stores the given reference as is. On save the whole array is serialized again, so each
     * AdDataObject in it must be serializable, and a null array leaves the column null.
     */
    public void setAdDataObjects(AdDataObject[] adDataObjects) {
        this.adDataObjects = adDataObjects;
    }
}
