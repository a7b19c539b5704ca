/*
 * A language picker. Five buttons share one listener, and each button's tag is an index into
 * LanguageSetting. A tap saves the index as a preference, stores the matching subHost on the user,
 * clears the cached response objects and starts the delegate's two-stage load. When the delegate's
 * load broadcast arrives, the screen waits 300 ms and opens GSViewActivity in a new task. Back
 * either closes the screen or asks to exit the app, depending on the StartFrom value passed in the
 * intent.
 */
package com.pritatra.qtaiwan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.pritatra.qtaiwan.common.GSImageButton;
import com.pritatra.qtaiwan.manager.GSResponseObjects;
import com.pritatra.qtaiwan.manager.PreferenceManager;

public class LanguageMenuActivity extends Activity {

    /**
     * The intent extra key whose value is a StartFrom constant.
     */
    public static final String KEY_START_FROM = "KEY_START_FROM";

    private GSImageButton imageButton1;
    private GSImageButton imageButton2;
    private GSImageButton imageButton3;
    private GSImageButton imageButton4;
    private GSImageButton imageButton5;

    private GSAppDelegate mAppDelegate;

    /**
     * This stays null when the extra is absent, so back then shows the exit dialog just as it does
     * from Splash.
     */
    private StartFrom mStartFrom;

    /**
     * Lets only the first tap start a load. It is reset when a step throws or the load fails
     * (GSAppDelegate), which allows another tap. While a load runs, further taps are ignored.
     */
    boolean onceLoading = false;
    private GSImageButton.OnClickLimitListener clickLimitListener = new GSImageButton.OnClickLimitListener() {
        @Override
        public void onClick(GSImageButton sender) {
            try {
                if (onceLoading == false) {
                    onceLoading = true;

                    // The tag must be a numeric string from 0 to 4. For example, tag "2" gives
                    // position 2 and LanguageSetting.values()[2], which is 越南文 with subHost
                    // "1955yes_vn/". A non-numeric tag or an out-of-range index throws, and the
                    // catch block below resets the flag.
                    int position = Integer.valueOf((String)sender.getTag());
                    PreferenceManager.sharedManager().setLanguageSetting(position);

                    mAppDelegate.mUser.setLanguage(LanguageSetting.values()[position].subHost);
                    mAppDelegate.mUser.update();

                    // Cached objects are cleared before the reload, so data for the previous
                    // language is not mixed with the new load.
                    GSResponseObjects.createOnce().removeAll();

                    mAppDelegate.loadBaseAppSettingObject();
                }
            } catch (Exception e) {
                // This catches any exception from the steps above, including a null mUser, so a
                // failed tap does not lock out later taps.
                onceLoading = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppDelegate = GSAppDelegate.sharedApplication();

        if (getIntent() != null && getIntent().getSerializableExtra(KEY_START_FROM) != null) {
            mStartFrom = (StartFrom) getIntent().getSerializableExtra(KEY_START_FROM);
        }

        setContentView(R.layout.activity_language_menu);

        imageButton1 = (GSImageButton) findViewById(R.id.imageButton1);
        imageButton2 = (GSImageButton) findViewById(R.id.imageButton2);
        imageButton3 = (GSImageButton) findViewById(R.id.imageButton3);
        imageButton4 = (GSImageButton) findViewById(R.id.imageButton4);
        imageButton5 = (GSImageButton) findViewById(R.id.imageButton5);

        imageButton1.addClickLimitListener(clickLimitListener);
        imageButton2.addClickLimitListener(clickLimitListener);
        imageButton3.addClickLimitListener(clickLimitListener);
        imageButton4.addClickLimitListener(clickLimitListener);
        imageButton5.addClickLimitListener(clickLimitListener);

        // mActivity is set so the delegate's failure callbacks can find this screen and reset
        // onceLoading.
        GSAppDelegate.sharedApplication().mActivity = this;
        // The receiver is registered in onCreate and removed in onDestroy, so it lives for the
        // whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver( transitionToGSViewActivity,
                new IntentFilter("kGSResponseObjectLoadedTopBaseDataNotifyCationName"));
    }

    /**
     * The declaration order matters: values()[position] depends on it. Reordering the constants
     * would change which subHost each button tag and saved preference index selects.
     */
    enum LanguageSetting {
        英文("1955yes_en/"),
        印尼文("1955yes_id/"),
        越南文("1955yes_vn/"),
        泰文("1955yes_th/"),
        中文("1955yes/");
        String subHost;
        LanguageSetting(String subHost) {
            this.subHost = subHost;
        }
    }

    private BroadcastReceiver transitionToGSViewActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This waits another 300 ms on top of the delegate's 300 ms delay before leaving the
            // screen.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transitionActivity(GSViewActivity.class);
                        }
                    });
                }
            }, 300);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transitionToGSViewActivity);
    }

    private void transitionActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // CLEAR_TASK combined with NEW_TASK removes every activity in the current task. So back
        // from the main screen cannot return here or to the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Opened from Setting, back only closes this screen. From Splash, or with no extra, it
        // asks before ending the process.
        if (mStartFrom == StartFrom.Setting) {
            finish();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.ProgressDialog);

            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setMessage("Exit QTaiwan？");

            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GSAppDelegate.sharedApplication().exit();
                }
            });

            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });

            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    public enum StartFrom {
        Splash,
        Setting
    }
}
