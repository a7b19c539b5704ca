// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers without any network: a registration id is made once per sender id and kept for the
 * life of the process. Messages arrive as intents whose extra "message_type" names their type.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private final Map<String, String> registrationIds = new HashMap<String, String>();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        String key = senders.toString();
        String regId = registrationIds.get(key);
        if (regId == null) {
            regId = key + ":" + UUID.randomUUID().toString();
            registrationIds.put(key, regId);
        }
        return regId;
    }

    /**
     * The type in the received intent's "message_type" extra; a normal message carries none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
