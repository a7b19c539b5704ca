/*
 * The main screen. On creation it registers itself as the delegate's current activity. It then
 * runs two chained local queries keyed by SMART_APP_ID: first the app setting info, then the page
 * info. Only when both results are non-null does it add a top fragment chosen by the setting's
 * menu type. A null result at either step leaves the screen without a fragment.
 */
package com.pritatra.qtaiwan;

import android.os.Bundle;

import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.CoverflowFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.LinkFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.ListFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.PhotoFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.TextFragment;

public class GSViewActivity extends GSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DLog.Log("DebugDebugDebugDebug", "OnCreate");

        // Registering here keeps the delegate's mActivity pointing at the live screen instead of
        // the finished splash or language activity.
        GSAppDelegate.sharedApplication().mActivity = this;



        // IntegerHelper converts the string id to the numeric key the query expects.
        GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppSettingInfo, IntegerHelper.fromStringValue(Tools.SMART_APP_ID), new GSResponseObject.QueryObjectCompletion() {
            @Override
            public <T> void completion(T queryedObject) {
                if (queryedObject != null) {
                    // settingObject must be stored before the second query completes, because
                    // setTopViewType reads menuType from it.
                    mAppDelegate.settingObject = (GSAppInfo)queryedObject;
                    GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppPageInfo, IntegerHelper.fromStringValue(Tools.SMART_APP_ID), new GSResponseObject.QueryObjectCompletion() {
                        @Override
                        public <T> void completion(T queryedObject) {
                            if (queryedObject != null) {
                                mAppDelegate.dataSourceObject = (GSResponseObject)queryedObject;

                                setTopViewType(mAppDelegate.settingObject.menuType);
                            }
                        }
                    });
                }
            }
        });


    }

    /**
     * Each of the six listed menu types maps to its fragment. Any other value leaves gsFragment
     * null, and nothing is added.
     */
    private void setTopViewType(GSAppInfo.MenuType menuType) {
        GSFragment gsFragment = null;
        switch (menuType) {
            case Icon:
                gsFragment = IconFragment.newInstance();
                break;
            case List:
                gsFragment = ListFragment.newInstance();
                break;
            case Coverflow:
                gsFragment = CoverflowFragment.newInstance();
                break;
            case Text:
                gsFragment = TextFragment.newInstance();
                break;
            case Link:
                gsFragment = LinkFragment.newInstance();
                break;
            case Photo:
                gsFragment = PhotoFragment.newInstance();
                break;
            default:
                break;
        }

        if (gsFragment != null) {
            addMainFragment(gsFragment);
        }
    }

}
