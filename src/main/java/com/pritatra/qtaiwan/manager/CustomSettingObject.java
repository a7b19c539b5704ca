/*
 * Loads the app's custom layout from the server and keeps it in a shared instance that the UI
 * reads. Building the object with a non-null Activity sends an async SMART_ICON_PHP request. On
 * success, setGsCustomLayoutResultJson copies the tab titles, the login type and the custom-layout
 * flag. If the flag is set, it broadcasts a title refresh and then starts one image download per
 * tab bar and navigation bar slot. Each finished download stores its Bitmap in tabBar or
 * navigationBar and broadcasts that slot's RefreshLayoutType, so listeners redraw only that part.
 * Until its step completes, each field stays null.
 */
package com.pritatra.qtaiwan.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.http.json.GSCustomLayoutRequestJson;
import com.pritatra.qtaiwan.http.json.GSCustomLayoutResultJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;

public class CustomSettingObject {

    // 通知客制layout 状态
    public static final String kCustomLayoutRefreshNotifyCationName = "kCustomLayoutRefreshNotifyCationName";
    /**
     * Extra key under which each broadcast carries the RefreshLayoutType that changed. The enum is
     * Serializable, so receivers read it back with getSerializableExtra.
     */
    public static final String kCustomLayoutRefreshNotifyUserInfoKey = "kCustomLayoutRefreshNotifyUserInfoKey";
    public static final String kCustomLayoutRefreshNavigationRightItemNotifyCationName = "kCustomLayoutRefreshNavigationRightItemNotifyCationName";

    public enum LoginType {
        LoginType_NoLogin("B"), LoginType_RequireLogin("A");

        String mTypeString;

        LoginType(String type) {
            mTypeString = type;
        }

        /**
         * Compares type against every constant's code and keeps the last match. So "A" gives
         * LoginType_RequireLogin, "B" gives LoginType_NoLogin, and any other string, including
         * null (equals returns false for it), falls back to LoginType_NoLogin.
         */
        static public LoginType findLoginType(String type) {
            LoginType _loginType = CustomSettingObject.LoginType.LoginType_NoLogin;
            for (LoginType loginType : LoginType.values()) {
                if (loginType.mTypeString.equals(type)) _loginType = loginType;
            }
            return _loginType;
        }
    }

    /**
     * Identifies which single piece of the layout has new data in a refresh broadcast. Receivers
     * switch on it to update only that view: one constant per navigation item, per bar background
     * and indicator, and per tab icon, plus one for all tab titles at once.
     */
    public enum RefreshLayoutType {
        RefreshLayoutType_leftItem,
        RefreshLayoutType_rightItem1,
            RefreshLayoutType_rightItem2,
        RefreshLayoutType_NavigationBg,
        RefreshLayoutType_TabbarBg,
            RefreshLayoutType_TabbarIndicator,
        RefreshLayoutType_TabIcon1, RefreshLayoutType_TabIcon2, RefreshLayoutType_TabIcon3, RefreshLayoutType_TabIcon4, RefreshLayoutType_TabIcon5,
        RefreshLayoutType_TabIconTitle;
    }

    /**
     * Non-static inner classes, so each one needs an enclosing CustomSettingObject. Their Bitmap
     * fields are null until the matching download succeeds, and a failed download leaves them
     * unchanged.
     */
    public class CustomNavigationBarObject {
        public Bitmap backroundImage;
        public String backroundColorRex;
        public Bitmap leftItem;
        public Bitmap rightItem1;
        public Bitmap rightItem2;
    }

    public class CustomTabbarObject {
        public Bitmap backgroundImage;
        public String backroundColorRex;
        public Bitmap indicator;
        public Bitmap tabIcon1;
        public Bitmap tabIcon2;
        public Bitmap tabIcon3;
        public Bitmap tabIcon4;
        public Bitmap tabIcon5;
        public String title1;
        public String title2;
        public String title3;
        public String title4;
        public String title5;
    }

    // instance
    private static CustomSettingObject instance = null;

    // init method
    public static CustomSettingObject createOneByActivity(Activity activity) {
        // Only the first call creates the instance and keeps its Activity. Later calls return that
        // same object and ignore their argument, so a later Activity never replaces the stored one
        // or triggers a second request.
        if (instance == null) {
            instance = new CustomSettingObject(activity);
        }
        return instance;
    }

    // 值物件
    public CustomTabbarObject tabBar = new CustomTabbarObject();
    /**
     * Field initializers run before the constructor body, so tabBar and navigationBar already
     * exist when the request is sent and callbacks can write into them.
     */
    public CustomNavigationBarObject navigationBar = new CustomNavigationBarObject();
    /**
     * Null and false until a successful response arrives. Callers must handle a missing login type
     * before then.
     */
    public LoginType loginType;
    public boolean isUseCustomLayout;

    // 通知時候用的值
    private Activity mActivity;

    /**
     * A fresh object always has mActivity null, so the guard reduces to activity != null. With a
     * null activity, no request is sent and every field keeps its default.
     */
    public CustomSettingObject(Activity activity) {
        if (mActivity == null && activity != null) {
            mActivity = activity;

            // http CustomLayout
            GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_ICON_PHP;
            GSCustomLayoutRequestJson parameter = new GSCustomLayoutRequestJson();
            parameter.setId(Tools.SMART_APP_ID);

            // The request runs asynchronously. The constructor returns before any result, and the
            // callbacks below run later.
            GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(mActivity, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
                // Failure and unreachable callbacks do nothing, so the layout fields keep their
                // defaults and no broadcast is sent. Nothing here retries the request.
                @Override
                public void didEndFailure() {

                }

                @Override
                public void didEndNotReachable() {

                }

                // 這個不會用到 這裡不用介面處理
                @Override
                public void didBaseDataSuccess(GSResponseObject dataSourceObject) {

                }

                @Override
                public void didResultJsonSuccess(GSResultJson resultJson) {
                    // Assumes the SMART_ICON_PHP request yields a GSCustomLayoutResultJson. Any
                    // other GSResultJson subtype here would throw ClassCastException.
                    GSCustomLayoutResultJson _resultJson = (GSCustomLayoutResultJson) resultJson;
                    DLog.Log("", "resultJson=" + resultJson);
                    DLog.Log("", "resultJson=" + _resultJson.getTabBarIconImageUrl1());

                    setGsCustomLayoutResultJson(_resultJson);
                }
            });
            // The parameter object encodes the app id into URL parameters for the chosen API, and
            // execute sends them.
            resquest.execute(parameter.encodingUrlParamsWithApiType(apiType));
        }
    }

    /**** Http setter, getter ****/
    private GSCustomLayoutResultJson gsCustomLayoutResultJson;

    public GSCustomLayoutResultJson getGsCustomLayoutResultJson() {
        return gsCustomLayoutResultJson;
    }

    /**
     * The argument must be non-null, because its getters are called at once. Titles, login type
     * and the flag are set before any broadcast, so a receiver handling the title refresh already
     * sees all of them. When isUseCustomLayout is false, nothing is broadcast and no images are
     * downloaded, so every Bitmap stays null.
     */
    public void setGsCustomLayoutResultJson(GSCustomLayoutResultJson gsCustomLayoutResultJson) {
        this.gsCustomLayoutResultJson = gsCustomLayoutResultJson;

        // mapping to ui object
        tabBar.title1 = this.gsCustomLayoutResultJson.getTabBarTitle1();
        tabBar.title2 = this.gsCustomLayoutResultJson.getTabBarTitle2();
        tabBar.title3 = this.gsCustomLayoutResultJson.getTabBarTitle3();
        tabBar.title4 = this.gsCustomLayoutResultJson.getTabBarTitle4();
        tabBar.title5 = this.gsCustomLayoutResultJson.getTabBarTitle5();
        this.loginType = this.gsCustomLayoutResultJson.getLoginType();
        this.isUseCustomLayout = this.gsCustomLayoutResultJson.isUseCustomLayout();

        DLog.Log("isUseCustomLayout", "" + this.isUseCustomLayout);
        DLog.Log("loginType", "" + this.loginType);
        // 先通知改文字
        if (isUseCustomLayout) {
            // Titles need no download, so their refresh goes out first and text can change before
            // any image arrives.
            postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabIconTitle);
            startDownloadImage();
        }

    }

    /**
     * Sends a broadcast on the application context through LocalBroadcastManager. It reaches only
     * receivers in this process that registered for kCustomLayoutRefreshNotifyCationName, and the
     * extra names the changed part.
     */
    private void postNotificationWithType(RefreshLayoutType refreshType) {
        final Intent intent = new Intent(kCustomLayoutRefreshNotifyCationName);
        intent.putExtra(kCustomLayoutRefreshNotifyUserInfoKey, refreshType);
        LocalBroadcastManager.getInstance(GSAppDelegate.sharedApplication()).sendBroadcast(intent);
    }

    /**
     * Starts eleven independent downloads: tab bar background, indicator and five icons, then
     * navigation bar background, left item and two right items. Each callback fills exactly one
     * field and broadcasts its own RefreshLayoutType. Nothing ties the callbacks to the order of
     * the calls, so receivers must handle the parts arriving in any order. The braces only group
     * the two bars.
     */
    private void startDownloadImage() {
        {
            // TabBar
            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarBgImageUrl(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    // Writes into the instance that createOneByActivity returns, which is this
                    // object whenever it was built through that method, so the UI reading the
                    // shared instance sees the bitmap.
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.backgroundImage = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabbarBg);
                }

                @Override
                public void didEndFailureDownload() {
                    // A failed download is only logged. The field keeps its earlier value and no
                    // broadcast is sent, so the UI shows its default for that slot.
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarIndicatorUrl(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.indicator = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabbarIndicator);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarIconImageUrl1(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.tabIcon1 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabIcon1);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarIconImageUrl2(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.tabIcon2 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabIcon2);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarIconImageUrl3(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.tabIcon3 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabIcon3);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarIconImageUrl4(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.tabIcon4 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabIcon4);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getTabBarIconImageUrl5(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).tabBar.tabIcon5 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_TabIcon5);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });
        }
        {
            // NavigationBar
            // 背景圖網址
            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getNavigationBarBgImageUrl(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    // The navigation bar slots follow the same pattern as the tab bar ones: store
                    // the bitmap, then broadcast the constant for that single slot.
                    CustomSettingObject.createOneByActivity(mActivity).navigationBar.backroundImage = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_NavigationBg);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            // naviBar item left image url
            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getNaviBarItemLeftImageUrl(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).navigationBar.leftItem = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_leftItem);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            // naviBar item right1 image url
            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getNaviBarItemRight1ImageUrl(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).navigationBar.rightItem1 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_rightItem1);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

            // naviBar item right2 image url
            new ImageDownloader().downloadWithUrl(gsCustomLayoutResultJson.getNaviBarItemRight2ImageUrl(), new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {
                    DLog.Log("didEndFinishDownload", "" + bitmap);
                    CustomSettingObject.createOneByActivity(mActivity).navigationBar.rightItem2 = bitmap;

                    postNotificationWithType(RefreshLayoutType.RefreshLayoutType_rightItem2);
                }

                @Override
                public void didEndFailureDownload() {
                    DLog.Log("didEndFailureDownload", "");
                }
            });

        }
    }

}
