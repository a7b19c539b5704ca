/*
 * The launch screen. If the delegate already holds an activity, this one finishes at once, so
 * startup does not run twice in a process. Otherwise it registers itself, runs the delegate's
 * startup and plays the logo animation. A missing user or language sends it to the language menu
 * after one second. Otherwise it listens for the load broadcast and starts the delegate's load.
 * When the broadcast arrives, a logged-in user goes to GSViewActivity; any other user sees the
 * register and guest buttons.
 */
package com.pritatra.qtaiwan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.coredata.User;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;

import java.util.Date;

public class SplashActivity extends Activity {
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private ImageButton registerButton;
    private ImageButton guestButton;
    private TextView loadingTextView;

    /**
     * This is static, so it keeps its value across splash instances in the same process. It stays
     * true unless Tools.RequireLogin is set, so without that setting the load always leads to
     * GSViewActivity.
     */
    private static boolean isLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This checks whether mActivity is non-null, which means startup has already run in this
        // process.
        if (!(GSAppDelegate.sharedApplication().mActivity == null)) {
            DLog.Log("SplashActivity", "mActivity != null");
            finish();
        } else {
            GSAppDelegate.sharedApplication().mActivity = this;
            // mActivity is set just before this call so setScaleRate can measure this activity's
            // display.
            GSAppDelegate.sharedApplication().onCreateFromSplash();

            if (Tools.RequireLogin) {
                User user = GSAppDelegate.sharedApplication().mUser;
                // When RequireLogin is set, mUser must be non-null here, unlike the null check
                // further down.
                isLogin = user.isLogin();
            }
            setContentView(R.layout.activity_splash);

            registerButton = (ImageButton) findViewById(R.id.imageButton_register_button);
            guestButton = (ImageButton) findViewById(R.id.imageButton_guest_button);

            loadingTextView = (TextView)findViewById( R.id.textView_Loading);
            // The loading text is shown only to users who are not logged in. For them, the
            // receiver later swaps it for the two buttons.
            loadingTextView.setVisibility(isLogin ? View.INVISIBLE : View.VISIBLE);

            registerButton.setVisibility(View.GONE);
            guestButton.setVisibility(View.GONE);

            registerButton.setOnClickListener(buttonTouchUpInside);
            guestButton.setOnClickListener(buttonTouchUpInside);

            imageView = (ImageView) findViewById(R.id.imageViewLogo);
            // The animation drawable is read back from the view's background, so the background
            // must be set first.
            imageView.setBackgroundResource(R.drawable.animation_splash);
            animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();

            User user = GSAppDelegate.sharedApplication().mUser;
            if (user == null || user.getLanguage() == null) {
                // No language chosen yet: show the language menu first
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, LanguageMenuActivity.class);
                                intent.putExtra(LanguageMenuActivity.KEY_START_FROM, LanguageMenuActivity.StartFrom.Splash);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }, 1000);
            } else {
                // The receiver is registered before the load starts, so a fast broadcast is not
                // missed.
                LocalBroadcastManager.getInstance(this).registerReceiver( transitionToGSViewActivity,
                        new IntentFilter("kGSResponseObjectLoadedTopBaseDataNotifyCationName"));

                GSAppDelegate.sharedApplication().loadBaseAppSettingObject();
            }
        }
    }

    private View.OnClickListener buttonTouchUpInside = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The buttons are told apart by object identity, since both share this one listener.
            if (view == registerButton) {
                transitionActivity(LoginActivity.class);
            } else if (view == guestButton) {
                User user = GSAppDelegate.sharedApplication().mUser;
                // Continuing as a guest marks the user as logged in with a creation time. On the
                // next launch isLogin is then true, and the buttons are skipped.
                user.setCreateTime(new Date());
                user.setIsLogin(true);
                user.update();

                transitionActivity(GSViewActivity.class);
            }
        }
    };


    private BroadcastReceiver transitionToGSViewActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLogin) {
                                transitionActivity(GSViewActivity.class);
                            } else {
                                loadingTextView.setVisibility(View.GONE);
                                registerButton.setVisibility(View.VISIBLE);
                                guestButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 300);
        }
    };

    /**
     * Unlike LanguageMenuActivity, this adds no task flags: it starts the target and finishes only
     * this activity.
     */
    private void transitionActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transitionToGSViewActivity);
        // animationDrawable is null when the activity finished at once in onCreate, so this
        // cleanup only runs after the full setup.
        if (animationDrawable != null) {
            animationDrawable.stop();
            int n = animationDrawable.getNumberOfFrames();
            for (int i = 0; i < n; i++) {
                Drawable frame = animationDrawable.getFrame(i);
                // Clearing each frame's callback, and then the drawable's own, drops the
                // drawables' references to the view being destroyed.
                frame.setCallback(null);
            }
            animationDrawable.setCallback(null);
            animationDrawable = null;
        }
    }

    @Override
    public void onBackPressed() {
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
                    public void onClick(DialogInterface dialog,int which) {
                    }
        });

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
