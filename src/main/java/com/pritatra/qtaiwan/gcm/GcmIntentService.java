/*
 * Handles GCM broadcast intents on the IntentService worker thread. For send-error, deleted and
 * ordinary message types, it posts a system notification built from the payload extras and saves
 * the same payload as a PushMessage row. Tapping the notification opens SplashActivity, and the
 * notification may show a downloaded picture. On Android O and later, the builder uses the channel
 * whose id is the SENDER_ID string, the same id under which GCMActivity.onCreate registers the
 * channel. After handling, the wake lock held for the intent is released through
 * GcmBroadcastReceiver.
 */
package com.pritatra.qtaiwan.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.SplashActivity;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.coredata.PushMessage;
import com.pritatra.qtaiwan.manager.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class GcmIntentService extends IntentService {

	/**
	 * Fixed id for pre-O notifications, so each new message replaces the previous notification
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that are
             * not recognized are ignored.
            */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted messages take the same path as regular ones, so they also
                // produce a notification and a stored row from whatever extras they carry.
                sendNotification(extras);

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras);

            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                DLog.Log(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(extras);
                DLog.Log(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle messageInfo) {
    	DLog.Log("sendNotification", "");
    	mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The intent carries none of the payload extras; it only launches SplashActivity.
        Intent intent = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        
        // Extract payload data.
        String _title = messageInfo.getString(GCMActivity.EXTRA_TITLE);
        String _message = messageInfo.getString(GCMActivity.EXTRA_MESSAGE);
        String _description = messageInfo.getString(GCMActivity.EXTRA_DESCRIPTION);
        String _imageUrl = messageInfo.getString(GCMActivity.EXTRA_IMAGEURL);

		Notification.Builder notificationBuilder = null;
		NotificationCompat.Builder mBuilder = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = getString(R.string.SENDER_ID);
			// The title is the content text and the message is the subtext, while the content
			// title is always the app name.
			notificationBuilder = new Notification.Builder(GSAppDelegate.sharedApplication(), channelId)
							.setSmallIcon(getNotificationIcon())
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
							.setContentTitle(getResources().getString(R.string.app_name))
							.setSubText(_message)
							.setContentText(_title)
							.setAutoCancel(true)
							.setContentIntent(contentIntent);

			if (!GSNull.isEmpty(_imageUrl)) {

				// The blocking download runs on the worker thread. A failed fetch or undecodable
				// data keeps the plain notification, which is still posted below.
				try (InputStream stream = (InputStream) new URL(_imageUrl).getContent()) {
					Bitmap image = BitmapFactory.decodeStream(stream);
					if (image != null) {

						Notification.BigPictureStyle notiPictureStyle = new Notification.BigPictureStyle();

						notiPictureStyle.setSummaryText(_message);
						notiPictureStyle.bigPicture(image);
						notificationBuilder.setStyle(notiPictureStyle);

						notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			Notification notification = notificationBuilder.build();
			// On this path the resource id R.string.app_name serves as the notification id, so a
			// later message replaces the earlier one.
			mNotificationManager.notify(R.string.app_name, notification);
		}
		else {
			// Before O, BigTextStyle shows the full title and the default sound plays; a loaded
			// picture switches the style to BigPictureStyle and adds all default alerts.
			mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(this.getNotificationIcon())
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
							.setContentTitle(getResources().getString(R.string.app_name))
							.setStyle(new NotificationCompat.BigTextStyle().bigText(_title))
							.setSubText(_message)
							.setContentText(_title)
							.setAutoCancel(true)
							.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

			if (!GSNull.isEmpty(_imageUrl)) {

				try (InputStream stream = (InputStream) new URL(_imageUrl).getContent()) {
					Bitmap image = BitmapFactory.decodeStream(stream);
					if (image != null) {

						NotificationCompat.BigPictureStyle notiPictureStyle = new NotificationCompat.BigPictureStyle();

						notiPictureStyle.setSummaryText(_message);
						notiPictureStyle.bigPicture(image);
						mBuilder.setStyle(notiPictureStyle);

						mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
						mBuilder.setDefaults(Notification.DEFAULT_ALL);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			mBuilder.setContentIntent(contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

        // Save PushMessage entity.
        PushMessage messageEntity = OrmModel.initInstance(getApplicationContext()).insertNewPushMessage();
        // initInstance creates the OrmModel singleton if no activity has done so in this process.
        // insertNewPushMessage has already assigned the uuid, and these setters fill in the
        // payload before update() runs again.
        messageEntity.setTitle(_title);
        messageEntity.setMessage(_message);
        messageEntity.setDescription(_description);
        messageEntity.setImageUrl(_imageUrl);
        // Tagging the row with the current language setting lets getPushMessages show it only
        // while that same language is selected.
        messageEntity.setLanguageType(PreferenceManager.sharedManager().getLanguageSetting());
        messageEntity.setCreateTime(new Date());
        messageEntity.update();

    }

	private int getNotificationIcon() {
		// Lollipop and later get the white icon variant; earlier versions get the regular launcher
		// icon.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.mipmap.ic_launcher_white : R.mipmap.ic_launcher;
	}
}
