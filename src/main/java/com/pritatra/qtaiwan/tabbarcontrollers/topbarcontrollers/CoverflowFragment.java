/*
 * Shows a horizontally scrolling row of cells, one per entry in the shared delegate's appInfos
 * list, and below it a child fragment for whichever entry is selected. A one-second Handler timer
 * advances the selection every few ticks and wraps back to the start, while swipes on the scroll
 * view move it one step either way. Both paths go through setOldScrolIndex, which updates
 * oldScrolIndex, swaps the child fragment and scrolls the row. Selecting an entry shows its title
 * and builds an Icon, List, Text or Link fragment; Icon and List entries first fetch their own
 * data over HTTP. The timer starts in onViewCreated, stops in onPause and onDestroy, and restarts
 * in onResume.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.ColorHelper;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.OnSwipeTouchListener;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.json.GSBaseDataRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;

public class CoverflowFragment extends TapBarTopParentFragment {

    /**
     * Number of one-second timer ticks between automatic advances, so the cover flow moves on
     * every fourth tick.
     */
    private final static int CoverflowShowTimeinterval = 4;
    private TextView titleLabel;
    /**
     * Ticks since the last advance; reset to 0 by each advance, each swipe and startTimer, so a
     * swipe delays the next automatic move by a full interval.
     */
    private int counter;
    private View scrollParentView;
    private HorizontalScrollView scrollView;
    private LinearLayout scrollContentView;
    /**
     * Pixel size of one cell, computed once in onCreate; its width also drives the scroll offset
     * in setOldScrolIndex.
     */
    private ListFragment.FrameSize photoViewSize;
    /**
     * Index of the selected entry in mAppDelegate.dataSourceObject.appInfos; it survives view
     * recreation, so onCreateView reselects the same entry.
     */
    private int oldScrolIndex;
    private WebView webView;
    private AlphaAnimation scrollviewAlphaAnimation;

    /**
     * A null handler means the timer is stopped: removeTimer clears it, startTimer creates a new
     * one, and onResume checks it to decide whether to restart.
     */
    private Handler scrollTimerHandler = new Handler();

    // ticks once per second and advances the cover flow every CoverflowShowTimeinterval ticks
    private Runnable scrollTimer = new Runnable() {
        @Override
        public void run() {
            counter++;
            if (counter >= CoverflowShowTimeinterval) {
                counter = 0;
                // Timer advances always move forward and wrap to index 0 after the last entry.
                setOldScrolIndex(true, true);
            }
            // The runnable reposts itself 1000 ms later only while the handler is non-null, which
            // is how removeTimer ends the loop.
            if (scrollTimerHandler != null) {
                scrollTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    private OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener() {
        @Override
        public boolean onSwipeRight() {
            // swipe right
            DLog.Log("onSwipeRight", "");
            counter = 0;
            // Moves back only when an earlier entry exists, so a swipe never takes the index below
            // 0.
            if (oldScrolIndex >= 1) {
                setOldScrolIndex(false, false);
            }
            return true;
        }

        @Override
        public boolean onSwipeLeft() {
            // swipe left
            DLog.Log("onSwipeLeft", "");
            counter = 0;
            // Moves forward only when a later entry exists; unlike the timer, a swipe at the last
            // entry does not wrap.
            if ((oldScrolIndex + 1) < mAppDelegate.dataSourceObject.appInfos.size()) {
                setOldScrolIndex(true, false);
            }
            return true;
        }
    };

    public static CoverflowFragment newInstance() {
        CoverflowFragment fragment = new CoverflowFragment();
        return fragment;
    }

    public CoverflowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configured size is multiplied by mScaledDensity and truncated to int, e.g. a width
        // of 320 with a factor of 1.5 gives 480 pixels.
        photoViewSize = new ListFragment.FrameSize((int) (mAppDelegate.settingObject.coverFlowWidth * mAppDelegate.mScaledDensity),
                (int) (mAppDelegate.settingObject.coverFlowHeight * mAppDelegate.mScaledDensity));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the timer, so it starts again here; on the first resume it already runs.
        if (scrollTimerHandler == null) {
            startTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coverflow, container, false);
        titleLabel = (TextView) rootView.findViewById(R.id.textView_coverflow_title);
        scrollParentView = rootView.findViewById(R.id.horizontalScrollView_parentView);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        scrollContentView = (LinearLayout) rootView.findViewById(R.id.scrollView_contentView);


        // The scroll area's height is fixed to one cell's height.
        scrollParentView.getLayoutParams().height = photoViewSize.height;
        scrollView.setOnTouchListener(swipeTouchListener);

        int index = 0;
        // One cell per entry, each given its index and the total count; list order fixes where
        // every entry sits in the row.
        for (GSAppInfo appInfo : mAppDelegate.dataSourceObject.appInfos) {
            PhotoFragment.PhotoScrollViewCell cell = new PhotoFragment.PhotoScrollViewCell(getActivity(), appInfo, photoViewSize,
                    index, mAppDelegate.dataSourceObject.appInfos.size(), true);
            scrollContentView.addView(cell);
            index++;
        }

        // Shows the child fragment for the remembered index, which is 0 on first creation.
        selectAppInfoAtIndex(oldScrolIndex);

        scrollView.smoothScrollTo(0, 0);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ticking starts only once the views exist; setOldScrolIndex does nothing while scrollView
        // is null.
        startTimer();

    }

    private void startTimer() {
        if (scrollTimerHandler == null) {
            scrollTimerHandler = new Handler();
        }
        counter = 0;
        // The first run comes right away and makes counter 1, so with an interval of 4 the first
        // advance lands about 3 seconds after start and later ones every 4 seconds.
        scrollTimerHandler.post(scrollTimer);
    }

    /**
     * Removing queued callbacks before clearing the handler drops a tick already posted; the
     * runnable's own null check then stops any repost.
     */
    private void removeTimer() {
        if (scrollTimerHandler != null) {
            scrollTimerHandler.removeCallbacks(scrollTimer);
            scrollTimerHandler = null;
        }
    }

    @Override
    public void onDestroy() {
        removeTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        removeTimer();
        super.onPause();
    }

    /**
     * With isTimerScroll true, isLeft is ignored and the move is forward with wrap-around;
     * otherwise isLeft true selects the next entry and false the previous one.
     */
    private void setOldScrolIndex(boolean isLeft, boolean isTimerScroll) {

        if (scrollView != null) {
            if (isTimerScroll) {

                // With 3 entries a tick goes 0 to 1 to 2, and the next one sets 0 and fades the
                // row in from transparent over 500 ms.
                if ((oldScrolIndex + 1) < mAppDelegate.dataSourceObject.appInfos.size()) {
                    oldScrolIndex++;
                } else {
                    // wrap around to the first item with a fade-in
                    oldScrolIndex = 0;
                    scrollviewAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                    scrollviewAlphaAnimation.setDuration(500);
                    scrollView.startAnimation(scrollviewAlphaAnimation);
                }
            } else {
                // Swipe moves are not range-checked here; the swipe listeners check the bounds
                // before calling.
                if (isLeft) {
                    oldScrolIndex++;
                } else {
                    oldScrolIndex--;
                }
            }

            DLog.Log("scrollToIndex=", "" + oldScrolIndex);

            // Selection and scrolling happen only for a non-negative index.
            if (oldScrolIndex >= 0) {
                selectAppInfoAtIndex(oldScrolIndex);

                // Each step is photoViewSize.width plus 20 pixels, e.g. width 480 at index 2 gives
                // 2 * 480 + 2 * 20 = 1000.
                int scrollx = oldScrolIndex * photoViewSize.width + oldScrolIndex * 20;
                DLog.Log("scrollToX=", "" + scrollx);
                scrollView.smoothScrollTo(scrollx, 0);
                scrollView.setAlpha(1.0f);

                scrollviewAlphaAnimation = null;
            }
        }
    }

    private void selectAppInfoAtIndex(int index) {

        try {

            final GSAppInfo cfSettingObject;
            int count = mAppDelegate.dataSourceObject.appInfos.size();
            // Indexes at or past the list size are ignored and leave the current child in place.
            if (count > index) {

                cfSettingObject = mAppDelegate.dataSourceObject.appInfos.get(index);
                // The fragment swap is posted to the UI thread; if the fragment is detached,
                // getActivity returns null and the exception is caught below, so nothing changes.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        addFragmentWithAppInfo(cfSettingObject);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void addFragmentWithAppInfo(GSAppInfo appInfo) {

        // An empty title hides the label so it takes no space; otherwise text and colour come from
        // the entry, the colour parsed from its hex string.
        if (GSNull.isEmpty(appInfo.iconTitle)) {
            titleLabel.setVisibility(View.GONE);
        } else {
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(appInfo.iconTitle);
            titleLabel.setTextColor(ColorHelper.colorWithHexString(appInfo.bulletTextColorRex));
        }


        // Icon and List entries load their own base data by appId asynchronously and add the child
        // only on success; the failure and unreachable callbacks do nothing, so the previous child
        // stays visible. Text and Link children are built straight from the entry's fields.
        switch (appInfo.menuType) {
            case Icon:

                GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(false, new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
                    @Override
                    public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {

                        IconFragment iconFragment = IconFragment.newInstance();

                        // These fields are set before the fragment is added because
                        // IconFragment.onCreate checks isFromCoverFlow to choose between them and
                        // the delegate's shared objects.
                        iconFragment.localSettingObject = appInfo;
                        iconFragment.localDataSoucrsObject = _dataSourceObject;
                        iconFragment.isFromCoverFlow = true;
                        addContainerFragment(iconFragment);
                    }

                    @Override
                    public void didResultJsonSuccess(GSResultJson resultJson) {

                    }

                    @Override
                    public void didEndFailure() {
                    }

                    @Override
                    public void didEndNotReachable() {
                    }
                });
                resquest.execute(GSBaseDataRequestJson.objectId(appInfo.appId).encodingUrlParamsWithApiType());


                break;
            case List:

                resquest = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(false, new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
                    @Override
                    public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {
                        ListFragment listFragment = ListFragment.newInstance();

                        listFragment.localSettingObject = appInfo;
                        listFragment.localDataSoucrsObject = _dataSourceObject;
                        listFragment.isFromCoverFlow = true;
                        addContainerFragment(listFragment);
                    }

                    @Override
                    public void didResultJsonSuccess(GSResultJson resultJson) {

                    }

                    @Override
                    public void didEndFailure() {
                    }

                    @Override
                    public void didEndNotReachable() {
                    }
                });
                resquest.execute(GSBaseDataRequestJson.objectId(appInfo.appId).encodingUrlParamsWithApiType());

                break;
            case Text:
                TextFragment textFragment = TextFragment.newInstance();
                textFragment.isFromCoverFlow = true;
                textFragment.coverFlowBackgroundUrl = appInfo.backgroundImageUrl;
                textFragment.textContent = appInfo.textContent;
                addContainerFragment(textFragment);
                break;
            case Link:
                LinkFragment linkFragment = LinkFragment.newInstance();
                linkFragment.isFromCoverFlow = true;
                linkFragment.coverFlowBackgroundUrl = appInfo.backgroundImageUrl;
                linkFragment.linkUrl = appInfo.linkUrl;
                addContainerFragment(linkFragment);
                break;
            default:
                break;
        }

    }

    /**
     * getChildFragmentManager needs API level 17, hence the target API annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addContainerFragment(Fragment fragment) {


        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            int backStackEntryCount = fragmentManager.getBackStackEntryCount();

            // Empties the child back stack so the new child is the only one; replace then removes
            // the current child from the container.
            if(backStackEntryCount > 0){
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            fragmentTransaction.replace(R.id.contaner_coverflow, fragment);
            fragmentTransaction.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

}
