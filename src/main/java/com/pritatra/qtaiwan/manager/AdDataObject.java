/*
 * Holds one advertisement record that Gson fills from JSON, with each public field bound by
 * @SerializedName to its key (ad_color_1 into textColorRex, ad_show_sec into adExchangeTime, and
 * so on) and wrapped in plain getters and setters. Because it is Serializable, a whole record can
 * travel in an Intent extra or a Bundle.
 */
package com.pritatra.qtaiwan.manager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdDataObject implements Serializable {
    @SerializedName("ad_color_1")
    public String textColorRex;
    @SerializedName("ad_color_2")
    public String backgroundColorRex;
    @SerializedName("ad_content")
    public String adContent;
    @SerializedName("ad_banner")
    public String adBannerImageUrl;
    @SerializedName("ad_url")
    public String adBannerClickUrl;
    /**
     * Read from ad_show_sec as an int, so that key must hold a whole number. A key absent from the
     * JSON leaves this field at 0 and leaves the String fields null.
     */
    @SerializedName("ad_show_sec")
    public int adExchangeTime;

    public String getTextColorRex() {
        return textColorRex;
    }

    public void setTextColorRex(String textColorRex) {
        this.textColorRex = textColorRex;
    }

    public String getBackgroundColorRex() {
        return backgroundColorRex;
    }

    public void setBackgroundColorRex(String backgroundColorRex) {
        this.backgroundColorRex = backgroundColorRex;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getAdBannerImageUrl() {
        return adBannerImageUrl;
    }

    public void setAdBannerImageUrl(String adBannerImageUrl) {
        this.adBannerImageUrl = adBannerImageUrl;
    }

    public String getAdBannerClickUrl() {
        return adBannerClickUrl;
    }

    public void setAdBannerClickUrl(String adBannerClickUrl) {
        this.adBannerClickUrl = adBannerClickUrl;
    }

    public int getAdExchangeTime() {
        return adExchangeTime;
    }

    public void setAdExchangeTime(int adExchangeTime) {
        this.adExchangeTime = adExchangeTime;
    }
}
