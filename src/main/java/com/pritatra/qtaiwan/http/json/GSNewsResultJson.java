package com.pritatra.qtaiwan.http.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills this from a news.php reply: an object whose "data" holds the news items.
 */
@SuppressWarnings("unused")
public class GSNewsResultJson extends GSResultJson {

    /**
     * Stays null when data is missing from the response.
     */
    @SerializedName("data")
    private List<NewsData> datas;

    public List<NewsData> getDatas() {
        return datas;
    }

    public static class NewsData {

        @SerializedName("id")
        private String id;
        @SerializedName("news_title")
        private String title;
        /**
         * HTML shown as is in the detail page.
         */
        @SerializedName("news_content")
        private String content;
        /**
         * Shown as given, so the server sends it already formatted.
         */
        @SerializedName("news_date")
        private String newsDate;
        @SerializedName("news_images")
        private List<String> imageUrls;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNewsDate() {
            return newsDate;
        }

        /**
         * Never null: a missing key gives an empty list, since callers walk it as an ArrayList.
         */
        public List<String> getImageUrls() {
            if (imageUrls == null) {
                imageUrls = new ArrayList<String>();
            }
            return imageUrls;
        }
    }
}
