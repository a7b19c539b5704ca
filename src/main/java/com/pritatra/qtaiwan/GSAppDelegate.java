/*
 * An Application subclass that the activities reach through a static reference, holding shared
 * screen metrics, the stored user and the loaded app data. The constructor stores the instance, so
 * sharedApplication() returns it from any activity. SplashActivity first sets mActivity and then
 * calls onCreateFromSplash to measure the screen and load the user. loadBaseAppSettingObject
 * starts a two-request chain that, on full success, downloads icons and then broadcasts
 * "kGSResponseObjectLoadedTopBaseDataNotifyCationName" locally after 300 ms. SplashActivity and
 * LanguageMenuActivity listen for that broadcast. The failure callbacks read mActivity to reset
 * the language menu's onceLoading flag.
 */
package com.pritatra.qtaiwan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.coredata.User;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.json.GSBaseDataRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.manager.CustomSettingObject;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;

public class GSAppDelegate extends Application {

    /**
     * Set by GSViewActivity from a local query, not by this class; its menuType picks the main
     * screen's top fragment.
     */
    public GSAppInfo settingObject;

    public GSResponseObject dataSourceObject;

    public GSAppInfo backSettingObject;
    public GSResponseObject backDataSourceObject;

    /**
     * The activity that last registered itself here. SplashActivity treats a non-null value as
     * "startup already ran". The failure callbacks check its type, so each screen that starts a
     * load must set it first.
     */
    public Activity mActivity;

    private static GSAppDelegate mShareInstance = null;

    /**
     * These defaults stay in place until setScaleRate runs with a non-null mActivity. The width
     * and height are in pixels divided by scaledDensity, not raw pixels.
     */
    public float mScaledDensity = 2;
    public int screenWidth = 320;
    public int screenHeight = 580;

    public OrmModel mOrmModel;

    public User mUser;

    public CustomSettingObject mCustomSettingObject;

    /**
     * Storing the instance during construction means sharedApplication() returns null only before
     * the Application object exists.
     */
    public GSAppDelegate() {
        super();
        mShareInstance = this;
    }

    public static GSAppDelegate sharedApplication() {
        return mShareInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Without an activity there is no window to measure, so the call does nothing and the defaults
     * are kept.
     */
    public void setScaleRate () {
        if (mActivity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
            // For example, scaledDensity 2.625 on a 1080 x 1920 pixel screen gives screenWidth 411
            // and screenHeight 731.
            mScaledDensity = metrics.scaledDensity;

            screenWidth = (int) (metrics.widthPixels/mScaledDensity) ;
            screenHeight = (int) (metrics.heightPixels/mScaledDensity) ;
            DLog.Log("test", "density=" + metrics.density);
            DLog.Log("test", "densityDpi="+metrics.densityDpi);
            DLog.Log("test", "scaledDensity="+metrics.scaledDensity);

            // These log the raw pixel sizes, not the scaled screenWidth and screenHeight stored
            // above.
            DLog.Log("test", "screenWidth=" + metrics.widthPixels);
            DLog.Log("test", "screenHeight=" + metrics.heightPixels);
        }
    }

    /**
     * This needs mActivity to be set first; otherwise setScaleRate skips the measurement.
     */
    public void onCreateFromSplash (){
        setScaleRate();

        mOrmModel = OrmModel.initInstance(this);
        mUser = mOrmModel.getUser();

        // When isFirstTimeLaunch is false, the flag is flipped to true and voice and phone push
        // are enabled in the same update. So these defaults are written once per stored user, and
        // later launches keep whatever the user changed. A null user skips this step.
        if (mUser != null && (mUser.isFirstTimeLaunch() == false) ) {
            mUser.setIsFirstTimeLaunch(true);
            mUser.setCanPlayVoice(true);
            mUser.setCanPushPhoneCall(true);
            mUser.update();
        }
        DLog.Log("mUser", "" + mUser);

    }

    /**
     * Two-stage load. Base data for SMART_APP_FATHER_ID comes first, and only its success starts
     * loadBaseAppInfoObject(). A failure stops the chain and lets the language menu take another
     * tap.
     */
    public void loadBaseAppSettingObject() {

        GSHTTPAsyncResquest request = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(true, new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
            @Override
            public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {
                DLog.Log("Main SettingObject", "dataSources.appinfo.size=" + _dataSourceObject.appInfos.size());
                loadBaseAppInfoObject();
            }

            @Override
            public void didEndFailure() {
                if (mActivity instanceof LanguageMenuActivity) {
                    ((LanguageMenuActivity) mActivity).onceLoading = false;
                }
            }

            // Only the first request ends the whole process when the server is unreachable. The
            // second request's unreachable callback does nothing.
            @Override
            public void didEndNotReachable() {
                exit();
            }

            @Override
            public void didResultJsonSuccess(GSResultJson resultJson) {

            }

        });

        // The first request is keyed by SMART_APP_FATHER_ID. The second, in loadBaseAppInfoObject,
        // is keyed by SMART_APP_ID.
        String url = GSBaseDataRequestJson.objectId(Tools.SMART_APP_FATHER_ID).encodingUrlParamsWithApiType();
        request.execute(new String[]{
                url
        });
    }

    /**
     * This ends the whole process, not just the current activity. The back-button dialogs in both
     * the splash and language screens call it.
     */
    public void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void loadBaseAppInfoObject() {

        GSHTTPAsyncResquest request = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(true,
                new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
            @Override
            public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {
                _dataSourceObject.downloadIconImage();

                // new Handler() binds to the Looper of the thread running this callback, so the
                // callback must run on a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This action string must match the IntentFilter in SplashActivity and
                        // LanguageMenuActivity exactly, or neither screen moves on.
                        Intent notifyIntent = new Intent("kGSResponseObjectLoadedTopBaseDataNotifyCationName");
                        LocalBroadcastManager.getInstance(GSAppDelegate.sharedApplication()).sendBroadcast(notifyIntent);
                    }
                }, 300);
            }

            @Override
            public void didEndFailure() {
                if (mActivity instanceof LanguageMenuActivity) {
                    ((LanguageMenuActivity) mActivity).onceLoading = false;
                }
            }

            @Override
            public void didResultJsonSuccess(GSResultJson resultJson) {

            }
            @Override
            public void didEndNotReachable() {
            }

        });

        String url = GSBaseDataRequestJson.objectId(Tools.SMART_APP_ID).encodingUrlParamsWithApiType();

        request.execute(new String[]{
                url
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        DLog.Log("onLowMemory", "");

        // On a low-memory signal, cached images are released after the framework's own handling.
        GSResponseObject.releaseImageWhenReceiveMemorryWarning();
    }


}
