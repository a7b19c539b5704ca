/*
 * Gson maps the server's custom layout settings onto these fields: image URLs for the navigation
 * bar buttons, five tab icons with their titles, tab and navigation backgrounds, a custom-layout
 * flag and a login type. Getters return raw strings, with two exceptions. isUseCustomLayout turns
 * the int into a boolean, and getLoginType resolves the stored string through
 * CustomSettingObject.LoginType.findLoginType on every call. Many setters are private, so outside
 * code can only read those values after Gson has filled them.
 */
package com.pritatra.qtaiwan.http.json;

import com.google.gson.annotations.SerializedName;
import com.pritatra.qtaiwan.manager.CustomSettingObject;

@SuppressWarnings("unused")
public class GSCustomLayoutResultJson extends GSResultJson {

    /**
     * Keys basic_icon_1 to 3 are the navigation bar buttons, one left and two right. Keys 4 to 8
     * hold the tab icons.
     */
    @SerializedName("basic_icon_1")
    private String naviBarItemLeftImageUrl;
    @SerializedName("basic_icon_2")
    private String naviBarItemRight1ImageUrl;
    @SerializedName("basic_icon_3")
    private String naviBarItemRight2ImageUrl;
    /**
     * Tab slot n uses basic_icon_(n+3) for its image and the same key plus "_w" for its title. For
     * example, slot 2 reads basic_icon_5 and basic_icon_5_w.
     */
    @SerializedName("basic_icon_4")
    private String tabBarIconImageUrl1;
    @SerializedName("basic_icon_5")
    private String tabBarIconImageUrl2;
    @SerializedName("basic_icon_6")
    private String tabBarIconImageUrl3;
    @SerializedName("basic_icon_7")
    private String tabBarIconImageUrl4;
    @SerializedName("basic_icon_8")
    private String tabBarIconImageUrl5;
    
    @SerializedName("basic_icon_4_w")
    private String tabBarTitle1;
    @SerializedName("basic_icon_5_w")
    private String tabBarTitle2;
    @SerializedName("basic_icon_6_w")
    private String tabBarTitle3;
    @SerializedName("basic_icon_7_w")
    private String tabBarTitle4;
    @SerializedName("basic_icon_8_w")
    private String tabBarTitle5;
    
    @SerializedName("basic_tab_indicator")
    private String tabBarIndicatorUrl;
    /**
     * The numbering is swapped: background key _2 is the tab bar and _1 is the navigation bar.
     */
    @SerializedName("basic_tab_background_2")
    private String tabBarBgImageUrl;
    @SerializedName("basic_tab_background_1")
    private String navigationBarBgImageUrl;
    
    /**
     * Read as an int, so a missing key leaves 0 and the layout counts as not custom.
     */
    @SerializedName("basic_custom_layout")
    private int isUseCustomLayout;
    
    /**
     * Stored as the raw basic_ab_switch string and converted only in getLoginType.
     */
    @SerializedName("basic_ab_switch")
    private String loginType;

    public String getNaviBarItemLeftImageUrl() {
        return naviBarItemLeftImageUrl;
    }

    public void setNaviBarItemLeftImageUrl(String naviBarItemLeftImageUrl) {
        this.naviBarItemLeftImageUrl = naviBarItemLeftImageUrl;
    }

    public String getNaviBarItemRight1ImageUrl() {
        return naviBarItemRight1ImageUrl;
    }

    public void setNaviBarItemRight1ImageUrl(String naviBarItemRight1ImageUrl) {
        this.naviBarItemRight1ImageUrl = naviBarItemRight1ImageUrl;
    }

    public String getNaviBarItemRight2ImageUrl() {
        return naviBarItemRight2ImageUrl;
    }

    /**
     * Private, like most setters here. Only the left and first right navigation items, tab icon 5,
     * the navigation background and the login type have public setters.
     */
    private void setNaviBarItemRight2ImageUrl(String naviBarItemRight2ImageUrl) {
        this.naviBarItemRight2ImageUrl = naviBarItemRight2ImageUrl;
    }

    public String getTabBarIconImageUrl1() {
        return tabBarIconImageUrl1;
    }

    private void setTabBarIconImageUrl1(String tabBarIconImageUrl1) {
        this.tabBarIconImageUrl1 = tabBarIconImageUrl1;
    }

    public String getTabBarIconImageUrl2() {
        return tabBarIconImageUrl2;
    }

    private void setTabBarIconImageUrl2(String tabBarIconImageUrl2) {
        this.tabBarIconImageUrl2 = tabBarIconImageUrl2;
    }

    public String getTabBarIconImageUrl3() {
        return tabBarIconImageUrl3;
    }

    private void setTabBarIconImageUrl3(String tabBarIconImageUrl3) {
        this.tabBarIconImageUrl3 = tabBarIconImageUrl3;
    }

    public String getTabBarIconImageUrl4() {
        return tabBarIconImageUrl4;
    }

    private void setTabBarIconImageUrl4(String tabBarIconImageUrl4) {
        this.tabBarIconImageUrl4 = tabBarIconImageUrl4;
    }

    public String getTabBarIconImageUrl5() {
        return tabBarIconImageUrl5;
    }

    public void setTabBarIconImageUrl5(String tabBarIconImageUrl5) {
        this.tabBarIconImageUrl5 = tabBarIconImageUrl5;
    }

    public String getTabBarIndicatorUrl() {
        return tabBarIndicatorUrl;
    }

    private void setTabBarIndicatorUrl(String tabBarIndicatorUrl) {
        this.tabBarIndicatorUrl = tabBarIndicatorUrl;
    }

    public String getTabBarBgImageUrl() {
        return tabBarBgImageUrl;
    }

    private void setTabBarBgImageUrl(String tabBarBgImageUrl) {
        this.tabBarBgImageUrl = tabBarBgImageUrl;
    }

    public String getNavigationBarBgImageUrl() {
        return navigationBarBgImageUrl;
    }

    public void setNavigationBarBgImageUrl(String navigationBarBgImageUrl) {
        this.navigationBarBgImageUrl = navigationBarBgImageUrl;
    }

    /**
     * Any positive value counts as enabled: 1 gives true, while 0 or a negative value gives false.
     */
    public boolean isUseCustomLayout() {
        return isUseCustomLayout > 0;
    }

    /**
     * Takes the raw int, so the positive-means-on rule applies to a value set this way too.
     */
    private void setIsUseCustomLayout(int isUseCustomLayout) {
        this.isUseCustomLayout = isUseCustomLayout;
    }

    public String getTabBarTitle1() {
        return tabBarTitle1;
    }

    private void setTabBarTitle1(String tabBarTitle1) {
        this.tabBarTitle1 = tabBarTitle1;
    }

    public String getTabBarTitle2() {
        return tabBarTitle2;
    }

    private void setTabBarTitle2(String tabBarTitle2) {
        this.tabBarTitle2 = tabBarTitle2;
    }

    public String getTabBarTitle3() {
        return tabBarTitle3;
    }

    private void setTabBarTitle3(String tabBarTitle3) {
        this.tabBarTitle3 = tabBarTitle3;
    }

    public String getTabBarTitle4() {
        return tabBarTitle4;
    }

    private void setTabBarTitle4(String tabBarTitle4) {
        this.tabBarTitle4 = tabBarTitle4;
    }

    public String getTabBarTitle5() {
        return tabBarTitle5;
    }

    private void setTabBarTitle5(String tabBarTitle5) {
        this.tabBarTitle5 = tabBarTitle5;
    }
    
    /**
     * Looks up the enum on each call. What an unknown or null string yields depends on
     * findLoginType.
     */
    public CustomSettingObject.LoginType getLoginType() {
        return CustomSettingObject.LoginType.findLoginType(loginType);
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
