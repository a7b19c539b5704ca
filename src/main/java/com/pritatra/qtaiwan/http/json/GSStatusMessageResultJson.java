package com.pritatra.qtaiwan.http.json;

import com.google.gson.annotations.SerializedName;
import com.pritatra.qtaiwan.common.IntegerHelper;

import java.util.List;

/**
 * The common reply of the account, phone-call and registration APIs: a status, a message to
 * show, and for some APIs a type or a data list.
 */
@SuppressWarnings("unused")
public class GSStatusMessageResultJson extends GSResultJson {

    /**
     * Held as text like the base data numbers; getStatus parses it, so a missing key gives 0.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    /**
     * Only push_data.php sends it: 1 text, 2 link, 3 URL, 4 HTML. Stays null otherwise.
     */
    @SerializedName("type")
    private String type;
    /**
     * Only member_group.php sends it.
     */
    @SerializedName("data")
    private List<MemberGroup> data;

    public int getStatus() {
        return IntegerHelper.fromStringValue(status);
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public List<MemberGroup> getData() {
        return data;
    }

    public static class MemberGroup {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
