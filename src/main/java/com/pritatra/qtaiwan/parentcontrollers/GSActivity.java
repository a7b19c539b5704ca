/*
 * Base activity for the app's screens. It builds the navigation bar, a five-item tab bar, a
 * rotating ad strip and a marquee line, and keeps them in step with whichever GSFragment is
 * visible in the fragment container. A tab click calls selectTabbar and then addMainFragment,
 * which clears the back stack and puts a fresh root fragment in the container. pushFragment and
 * addFragment stack more fragments, each under a random UUID used as both fragment tag and
 * back-stack entry name. On each back-stack change, the listener finds the visible fragment by
 * that name and rebuilds the bar's title and buttons for its type; bar taps and back presses go to
 * that fragment. Custom images from the shared delegate's mCustomSettingObject are applied at
 * creation, and again when a local broadcast names a single layout part to refresh.
 */
package com.pritatra.qtaiwan.parentcontrollers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.GSViewActivity;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.ColorHelper;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSImageButton;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.common.SearchNavigationBar;
import com.pritatra.qtaiwan.common.Tools;
import com.pritatra.qtaiwan.gcm.GCMActivity;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.logincontrollers.ForgetPasswordFragment;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;
import com.pritatra.qtaiwan.logincontrollers.LoginFragment;
import com.pritatra.qtaiwan.logincontrollers.RegisterFragment;
import com.pritatra.qtaiwan.logincontrollers.UserLoginFragment;
import com.pritatra.qtaiwan.logincontrollers.VertificationFragment;
import com.pritatra.qtaiwan.manager.AdDataObject;
import com.pritatra.qtaiwan.manager.CustomSettingObject;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.tabbarcontrollers.FavoriteFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.MapFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PhoneCallFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageDetailFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.SettingFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.SearchKeywordFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.TapBarTopParentFragment;

import java.util.UUID;

/**
 * Subclasses supply the concrete screen: a LoginActivity hides the tab bar, a GSViewActivity gets
 * the tab-based bar setup, and any other subclass gets the login-flow bar setup in
 * OnBackStackChangedRefreshNavigationBar.
 */
public abstract class GSActivity extends GCMActivity {
    /**
     * Static, so it is shared by every instance in the process. The first selectTabbar in an
     * activity that is not a LoginActivity clears it. After that, every tab selection also runs
     * popToRootAppSettingOfTopTabbar. A LoginActivity never clears it.
     */
    private static boolean isFirstResume = true;
    //View
    private ImageView background;
    /**
     * The tab item views are compared by reference in OnBarButtonItemClickListener and in
     * popToRootAppSettingOfTopTabbar, so they must stay the same view objects that onCreate looked
     * up.
     */
    public View tabbar, tabbarItem1, tabbarItem2, tabbarItem3, tabbarItem4, tabbarItem5;
    private View navigationbar;
    private ImageView tabbarItem1Icon, tabbarItem2Icon, tabbarItem3Icon, tabbarItem4Icon, tabbarItem5Icon;
    private TextView tabbarItem1Title, tabbarItem2Title, tabbarItem3Title, tabbarItem4Title, tabbarItem5Title;
    /**
     * All four buttons share navigationBarClickListener, which tells them apart by reference and
     * forwards the tap to the visible fragment.
     */
    public GSImageButton navigationBarLeftItem, navigationBarLeftItem2, navigationBarRightItem1, navigationBarRightItem2;
    /**
     * setHiddenNavigationBarRightItem1 toggles this container, not navigationBarRightItem1 itself.
     */
    public View navigationBarRightLayout1;
    private ImageView navigationBarTitleImageView;
    private TextView navigationBarTitleTextView;
    /**
     * The tab view that currently draws the selection indicator. It is null until the first
     * selectTabbar, and refreshTabbarLayout uses that null to select the first tab by default.
     */
    private View currentSelectTabbarItem;
    private TextView bulletTextView;
    private Vibrator mVibrator;
    //Support Fragment
    private FavoriteFragment favoriteFragment;
    private MapFragment mapFragment;
    private PhoneCallFragment phoneCallFragment;
    private SettingFragment settingFragment;
    private IconFragment iconFragment;
    //data
    protected GSAppDelegate mAppDelegate;
    /**
     * Used only as a log tag.
     */
    private String TAG = "";
    //child
    private GSFragment topFragment, mCurrentFragment;
    /**
     * Set only by the back-stack listener, so it can lag behind transactions that are still
     * pending. Zero means the root fragment is showing. It decides between the root and pushed bar
     * layouts on tab 1, and whether tapping tab 1 again rebuilds the root.
     */
    private int mCurrentBackStackEntryCount = 0;

    /**
     * Builds the activity in a fixed order: delegate and settings first, then the content view,
     * which must exist before any findViewById. Then view lookups, click wiring, tab and bar
     * setup, and last the back-stack listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must hold this activity and its custom settings before the bar refreshes
        // below, because the refresh methods read mCustomSettingObject.
        mAppDelegate = GSAppDelegate.sharedApplication();
        mAppDelegate.mActivity = this;
        mAppDelegate.mCustomSettingObject = CustomSettingObject.createOneByActivity(this);
        setContentView(R.layout.activity_gsview);
        // Registered here and unregistered in onDestroy. Each broadcast carries one
        // RefreshLayoutType, which is passed to refreshLayout(RefreshLayoutType).
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshLayout, new IntentFilter("kCustomLayoutRefreshNotifyCationName"));
        {
            //1現在所有佈局內容 navigationBar
            {
                // Bar buttons and title views are looked up inside the navigation bar view, and
                // each tab's icon and title inside its own item view.
                navigationbar = findViewById(R.id.navigationbar);
                navigationBarLeftItem = (GSImageButton) navigationbar.findViewById(R.id.imageButton_navigationbar_leftitem);
                navigationBarLeftItem2 = (GSImageButton) navigationbar.findViewById(R.id.imageButton_navigationbar_leftitem2);
                navigationBarRightItem1 = (GSImageButton) navigationbar.findViewById(R.id.imageButton_navigationbar_rightitem1);
                navigationBarRightItem2 = (GSImageButton) navigationbar.findViewById(R.id.imageButton_navigationbar_rightitem2);
                navigationBarRightLayout1 = navigationbar.findViewById(R.id.navigationbar_rightlayout1);
                navigationBarTitleImageView = (ImageView) navigationbar.findViewById(R.id.navigationbar_titleImageView);
                navigationBarTitleTextView = (TextView) navigationbar.findViewById(R.id.navigationbar_titleTextView);
            }
            //2.tabbar
            {
                background = (ImageView) findViewById(R.id.imageView_background);
                tabbar = findViewById(R.id.tabbar);
                {
                    tabbarItem1 = findViewById(R.id.tabbarItem1);
                    tabbarItem1Icon = (ImageView) tabbarItem1.findViewById(R.id.tabbarItem1_icon);
                    tabbarItem1Title = (TextView) tabbarItem1.findViewById(R.id.tabbarItem1_title);
                    tabbarItem2 = findViewById(R.id.tabbarItem2);
                    tabbarItem2Icon = (ImageView) tabbarItem2.findViewById(R.id.tabbarItem2_icon);
                    tabbarItem2Title = (TextView) tabbarItem2.findViewById(R.id.tabbarItem2_title);
                    tabbarItem3 = findViewById(R.id.tabbarItem3);
                    tabbarItem3Icon = (ImageView) tabbarItem3.findViewById(R.id.tabbarItem3_icon);
                    tabbarItem3Title = (TextView) tabbarItem3.findViewById(R.id.tabbarItem3_title);
                    tabbarItem4 = findViewById(R.id.tabbarItem4);
                    tabbarItem4Icon = (ImageView) tabbarItem4.findViewById(R.id.tabbarItem4_icon);
                    tabbarItem4Title = (TextView) tabbarItem4.findViewById(R.id.tabbarItem4_title);
                    tabbarItem5 = findViewById(R.id.tabbarItem5);
                    tabbarItem5Icon = (ImageView) tabbarItem5.findViewById(R.id.tabbarItem5_icon);
                    tabbarItem5Title = (TextView) tabbarItem5.findViewById(R.id.tabbarItem5_title);
                }
            }
            //1.Click
            {
                //1現在所有佈局內容 navigationBar 點下去事件
                {
                    // Every bar button routes to the same listener, which dispatches by button
                    // identity to the visible fragment's NavigationBarButtonItemDelegate methods.
                    navigationBarLeftItem.addClickLimitListener(navigationBarClickListener);
                    navigationBarLeftItem2.addClickLimitListener(navigationBarClickListener);
                    navigationBarRightItem1.addClickLimitListener(navigationBarClickListener);
                    navigationBarRightItem2.addClickLimitListener(navigationBarClickListener);
                }
                // 廣告
                {
                    // Clicking the strip, or any ad view added to it later, opens the URL of the
                    // ad at the current adNumber.
                    adParentView = (FrameLayout) findViewById(R.id.adPranetView);
                    adParentView.setOnClickListener(adParentViewClickListener);
                }
                // 跑馬燈
                {
                    bulletTextView = (TextView) findViewById(R.id.textView_bullet);
                }
            }

            //2.Tabbar Layout
            {
                // In a LoginActivity the tab bar is hidden and neither custom bar images nor a tab
                // selection are applied, so currentSelectTabbarItem stays null and isFirstResume
                // stays set.
                if (this instanceof LoginActivity) {
                    DLog.Log("Activity", "LoginActivity");
                    tabbar.setVisibility(View.GONE);
                } else {
                    tabbar.setVisibility(View.VISIBLE);
                    // refreshTabbarLayout also selects the first tab when none is selected yet.
                    // That first selection only draws the indicator; no fragment is added here.
                    refreshNavigationBarLayout();
                    refreshTabbarLayout();
                    DLog.Log("Activity", "AnotherActivity");
                }
            }

            //3. Support Fragment
            {
                FragmentManager fragmentManager = getFragmentManager();
                // Registered last. It fires on every back-stack change, including the pops queued
                // by addMainFragment, and drives the bar refresh for pushed and popped fragments.
                fragmentManager.addOnBackStackChangedListener(new OnBackStackChangedListener());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Public Method
    public void setHiddenAdParentView(boolean hidden) {
        // Uses GONE so the hidden strip takes no space. Called with true on every tab switch and
        // by the bar setup for screens without ads.
        if (!GSNull.isEmpty(adParentView)) {
            if (hidden) {
                adParentView.setVisibility(View.GONE);
            } else {
                adParentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so isHiddenBulletView reports true afterwards.
     */
    public void setHiddenBulletWebView(boolean hidden) {
        if (!GSNull.isEmpty(bulletTextView)) {
            if (hidden) {
                bulletTextView.setVisibility(View.GONE);
            } else {
                bulletTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    //Vibrator
    public void vibrate() {
        // Looks up the system vibrator on each call and vibrates for 100 ms. It is called on every
        // left-item tap.
        mVibrator = (Vibrator) this .getSystemService(Service.VIBRATOR_SERVICE);
        mVibrator.vibrate(100);
    }

    /**
     * Marks a tab as selected. It hides the marquee and ad strip, removes any search bar, draws
     * the indicator on the new tab and clears it from the old one. After the first selection it
     * also refreshes app settings when tab 1 is chosen.
     */
    private void selectTabbar(View view) {
        setHiddenBulletWebView(true);
        setHiddenAdParentView(true);
        removeSearchBar();

        // The custom indicator bitmap is used only when the custom layout is on, the bitmap exists
        // and the API level is at least 16, where View.setBackground is available. Every other
        // case uses the default indicator drawable.
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (!isUseCustomLayout) {
            view.setBackgroundResource(R.drawable.tabbar_indicator);
        } else {
            Bitmap customIndicator = mAppDelegate.mCustomSettingObject.tabBar.indicator;
            if (customIndicator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    view.setBackground(new BitmapDrawable(this.getResources(), customIndicator));
                } else {
                    view.setBackgroundResource(R.drawable.tabbar_indicator);
                }
            } else {
                view.setBackgroundResource(R.drawable.tabbar_indicator);
            }
        }

        // Resource 0 removes the old tab's indicator. This is skipped when the same tab is
        // reselected, so the indicator just drawn is not wiped.
        if (currentSelectTabbarItem != null && currentSelectTabbarItem != view) {
            currentSelectTabbarItem.setBackgroundResource(0);
        }
        currentSelectTabbarItem = view;
        // The first selection after process start only clears the flag, which a LoginActivity
        // never does. Every later selection runs popToRootAppSettingOfTopTabbar, and that method
        // acts only when the new tab is tab 1.
        if (isFirstResume == false) {
            popToRootAppSettingOfTopTabbar();
        } else {
             if (!(this instanceof LoginActivity)) {
                 isFirstResume = false;
             }
        }
    }

    /**
     * Acts only when tab 1 is the selected item. If the stored app setting's appId differs from
     * Tools.SMART_APP_ID, it queries the app setting and then, only on a non-null result, the page
     * info. The results are stored on the shared delegate; nothing on screen is redrawn here.
     */
    private void popToRootAppSettingOfTopTabbar() {
        if (tabbarItem1 == currentSelectTabbarItem) {
            removeSearchBar();

            GSAppInfo appInfo = mAppDelegate.settingObject;
            String appID = Tools.SMART_APP_ID;
            // Reads appId from mAppDelegate.settingObject, so that object must already be loaded.
            if (!appInfo.appId.equals(appID)) {
                // The second query is started inside the first one's completion, so page info is
                // requested only after the new app setting has replaced the old one.
                GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppSettingInfo, IntegerHelper.fromStringValue(Tools.SMART_APP_ID), new GSResponseObject.QueryObjectCompletion() {
                    @Override
                    public <T> void completion(T queryedObject) {
                        if (queryedObject != null) {
                            mAppDelegate.settingObject = (GSAppInfo) queryedObject;
                            GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppPageInfo, IntegerHelper.fromStringValue(Tools.SMART_APP_ID), new GSResponseObject.QueryObjectCompletion() {
                                @Override
                                public <T> void completion(T queryedObject) {
                                    if (queryedObject != null) {
                                        mAppDelegate.dataSourceObject = (GSResponseObject) queryedObject;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets subclasses start on tab 1: it selects the first tab and installs a new IconFragment as
     * the root.
     */
    protected void selectTopTabbar() {
        selectTabbar(tabbarItem1);
        iconFragment = IconFragment.newInstance();
        addMainFragment(iconFragment);
    }

    //Layout
    private void refreshTabbarLayout() {
        // With the custom layout on, this applies the five tab icons, the tab bar background and
        // the five titles, each through refreshLayout. The indicator is drawn by selectTabbar, not
        // here. Listeners are attached every time this runs.
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (isUseCustomLayout) {
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabIcon1);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabIcon2);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabIcon3);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabIcon4);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabIcon5);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabbarBg);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_TabIconTitle);
        }

        if (currentSelectTabbarItem == null) {
            selectTabbar(tabbarItem1);
        }
        tabbarItem1.setOnClickListener(OnBarButtonItemClickListener);
        tabbarItem2.setOnClickListener(OnBarButtonItemClickListener);
        tabbarItem3.setOnClickListener(OnBarButtonItemClickListener);
        tabbarItem4.setOnClickListener(OnBarButtonItemClickListener);
        tabbarItem5.setOnClickListener(OnBarButtonItemClickListener);
    }

    /**
     * With the custom layout on, the three bitmaps are set as they are, with no null check, and
     * then the custom navigation background is applied, which only takes effect in a
     * GSViewActivity.
     */
    private void refreshNavigationBarLayout() {
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (isUseCustomLayout) {
            navigationBarLeftItem.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.leftItem);
            navigationBarRightItem1.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.rightItem1);
            navigationBarRightItem2.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.rightItem2);
            refreshLayout(CustomSettingObject.RefreshLayoutType.RefreshLayoutType_NavigationBg);
        }
    }

    //Layout
    public void setNavigationLeftItemButton(int res) {
        // A custom bitmap is used only when the custom layout is on and navigationBar.leftItem
        // exists; otherwise res is used. For example, custom layout on with leftItem null shows
        // res. The button is always made visible.
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (isUseCustomLayout) {
            if (mAppDelegate.mCustomSettingObject.navigationBar.leftItem != null) {
                isUseCustomLayout = true;
            } else {
                isUseCustomLayout = false;
            }
        }

        if (!isUseCustomLayout) {
            navigationBarLeftItem.setImageResource(res);
        } else {
            navigationBarLeftItem.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.leftItem);
        }
        setHiddenNavigationBarLeftItem(false);
    }

    /**
     * Same choice as the left button, using navigationBar.rightItem1. It shows the button by
     * making its container navigationBarRightLayout1 visible.
     */
    public void setNavigationRightItem1Button(int res) {
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (isUseCustomLayout) {
            if (mAppDelegate.mCustomSettingObject.navigationBar.rightItem1 != null) {
                isUseCustomLayout = true;
            } else {
                isUseCustomLayout = false;
            }
        }

        if (!isUseCustomLayout) {
            navigationBarRightItem1.setImageResource(res);
        } else {
            navigationBarRightItem1.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.rightItem1);
        }
        setHiddenNavigationBarRightItem1(false);
    }

    /**
     * Same choice using navigationBar.rightItem2. When a PhoneCallFragment is visible, the
     * phone_off image replaces whichever image was chosen.
     */
    public void setNavigationRightItem2Button(int res) {
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (isUseCustomLayout) {
            if (mAppDelegate.mCustomSettingObject.navigationBar.rightItem2 != null) {
                isUseCustomLayout = true;
            } else {
                isUseCustomLayout = false;
            }
        }
        if (!isUseCustomLayout) {
            navigationBarRightItem2.setImageResource(res);
        } else {
            navigationBarRightItem2.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.rightItem2);
        }
        if (mCurrentFragment != null && mCurrentFragment instanceof PhoneCallFragment) {
            navigationBarRightItem2.setImageResource(R.drawable.phone_off);
        }
        setHiddenNavigationBarRightItem2(false);
    }

    /**
     * Uses INVISIBLE, unlike the right items, so the left button keeps its space in the bar.
     */
    public void setHiddenNavigationBarLeftItem(boolean hidden) {
        if (!GSNull.isEmpty(navigationBarLeftItem)) {
            if (hidden) {
                navigationBarLeftItem.setVisibility(View.INVISIBLE);
            } else {
                navigationBarLeftItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides or shows the whole right-item-1 container with GONE or VISIBLE.
     */
    public void setHiddenNavigationBarRightItem1(boolean hidden) {
        if (!GSNull.isEmpty(navigationBarRightLayout1)) {
            if (hidden) {
                navigationBarRightLayout1.setVisibility(View.GONE);
            } else {
                navigationBarRightLayout1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the second right button itself with GONE.
     */
    public void setHiddenNavigationBarRightItem2(boolean hidden) {
        if (!GSNull.isEmpty(navigationBarRightItem2)) {
            if (hidden) {
                navigationBarRightItem2.setVisibility(View.GONE);
            } else {
                navigationBarRightItem2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears and hides both the title image and the title text, leaving the bar without any title.
     */
    public void setHiddenNavigationTitle() {
        if (!GSNull.isEmpty(navigationBarTitleImageView) && !GSNull.isEmpty(navigationBarTitleTextView)) {
            navigationBarTitleImageView.setImageResource(0);
            navigationBarTitleTextView.setText("");
            navigationBarTitleImageView.setVisibility(View.INVISIBLE);
            navigationBarTitleTextView.setVisibility(View.INVISIBLE);
        }
    }
    //TODO:此地判斷會不會reflash??
    public void forceShowDefaultBackground() {
        // Clears any bitmap set earlier, such as a downloaded background, before setting the
        // default drawable.
        if (background != null) {
            background.setImageBitmap(null);
            background.setImageResource(R.drawable.default_background);
        }
    }

    //Layout
    public void setNavigationTitleView(int res) {
        // The title image and the title text are shown one at a time. This shows the image and
        // blanks and hides the text. Setting resource 0 first clears the previous image.
        if (!GSNull.isEmpty(navigationBarTitleImageView) && !GSNull.isEmpty(navigationBarTitleTextView)) {
            navigationBarTitleImageView.setImageResource(0);
            navigationBarTitleImageView.setImageResource(res);
            navigationBarTitleTextView.setText("");
            navigationBarTitleImageView.setVisibility(View.VISIBLE);
            navigationBarTitleTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the text and clears and hides the title image, the reverse of setNavigationTitleView.
     */
    public void setNavigationTitleText(String text) {
        if (!GSNull.isEmpty(navigationBarTitleTextView) && !GSNull.isEmpty(navigationBarTitleImageView)) {
            navigationBarTitleTextView.setText(text);
            navigationBarTitleImageView.setImageResource(0);
            navigationBarTitleImageView.setVisibility(View.INVISIBLE);
            navigationBarTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the marquee view is missing or is GONE or INVISIBLE, and false only when
     * it is VISIBLE.
     */
    public boolean isHiddenBulletView() {
        boolean hidden = true;
        if (bulletTextView != null) {
            if (bulletTextView.getVisibility() == View.VISIBLE) {
                hidden = false;
            } else {
                hidden = true;
            }
        }
        return hidden;
    }

    /**
     * Clears the back stack and replaces the container's content with the given fragment, without
     * adding a back-stack entry. The fragment must be a GSFragment, or the cast throws
     * ClassCastException after the commit has been queued.
     */
    public void addMainFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        DLog.Log(TAG, "addMainFragment.backStackEntryCount: " + backStackEntryCount);
        if (backStackEntryCount > 0) {
            // popBackStack only queues the pops, so the count logged just after may still show the
            // old depth. The pops run before the queued replace. When they run, the listener sees
            // depth 0 and takes topFragment, which by then already holds the new fragment.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        int backStackEntryCountAfterPop = fragmentManager.getBackStackEntryCount();
        DLog.Log(TAG, "addMainFragment.backStackEntryCount: " + backStackEntryCountAfterPop);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
        // Set right away so that onAttachFragment can recognise the fragment when it attaches. A
        // replace on an empty back stack adds no entry, so the back-stack listener would not fire
        // for it.
        topFragment = (GSFragment) fragment;
    }

    /**
     * Replaces the visible fragment and records the change on the back stack. The same random UUID
     * serves as the fragment tag and the entry name, which is how the back-stack listener finds
     * the fragment again.
     */
    protected int pushFragment(Fragment fragment) {
        try {
            String uuid = UUID.randomUUID().toString();
            FragmentManager fragmentManager = getFragmentManager();
            // commitAllowingStateLoss lets this run after the activity has saved its state.
            // executePendingTransactions applies it now, so the returned count already includes
            // the new entry. For example, at depth 0 one push returns 1.
            fragmentManager.beginTransaction().replace(R.id.container, fragment, uuid).addToBackStack(uuid).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            int backStackEntryCountAfterCommit = fragmentManager.getBackStackEntryCount();
            DLog.Log(TAG, "pushFragment.backStackEntryCount: " + backStackEntryCountAfterCommit);
            return fragmentManager.getBackStackEntryCount();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Like pushFragment but with add, so the previous fragment stays in the container underneath.
     * It uses a plain commit with no catch, so an IllegalStateException from committing after
     * state save reaches the caller.
     */
    protected int addFragment(Fragment fragment) {
        String uuid = UUID.randomUUID().toString();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.container, fragment, uuid).addToBackStack(uuid).commit();
        fragmentManager.executePendingTransactions();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        DLog.Log(TAG, "pushFragment.backStackEntryCount: " + backStackEntryCount);
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Pops the top entry synchronously and returns the remaining depth. For example, depth 2
     * returns 1, and the listener then shows the fragment named by entry 0. With an empty stack
     * nothing is popped and 0 is returned.
     */
    protected int popFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        DLog.Log(TAG, "backStackEntryCount: " + backStackEntryCount);
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate();
            fragmentManager.executePendingTransactions();
            int backStackEntryAfterPopCount = fragmentManager.getBackStackEntryCount();
            DLog.Log(TAG, "popFragment.backStackEntryAfterPopCount: " + backStackEntryAfterPopCount);
        }
        return fragmentManager.getBackStackEntryCount();
    }

    //Fragment OnBackStack Listener
    protected void OnBackStackChangedListener(int currentBackStackEntryCount, GSFragment topFragment) {
        //告知目前是第幾個fragment
        if (mCurrentFragment instanceof BackStackChangedListener) {
            // Called by the back-stack listener after the bar has been rebuilt, with the new
            // depth. Only a visible fragment that implements BackStackChangedListener is told its
            // depth. The topFragment argument is not read here, and subclasses may override this
            // method.
            mCurrentFragment.numberOfFragment(currentBackStackEntryCount);
        }
    }

    //Getter&Setter
    public int getCurrentBackStackCount() {
        // Returns the depth as last recorded by the back-stack listener, not a live read from the
        // FragmentManager.
        return mCurrentBackStackEntryCount;
    }

    public GSFragment getTopFragment() {
        return topFragment;
    }

    /**
     * Makes the root fragment visible and configures the bar when it attaches, which covers the
     * addMainFragment case that leaves the back stack unchanged. Other fragments attaching do not
     * change mCurrentFragment here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment == topFragment) {
            mCurrentFragment = topFragment;
            OnBackStackChangedRefreshNavigationBar();
        }
    }

    public GSFragment visibleFragment() {
        return mCurrentFragment;
    }

    /**
     * Sets the bar, background, marquee and ads for the visible fragment's type. In a
     * GSViewActivity, ad rotation stops first and restarts only for tab-1 fragments. Any other
     * activity handles only the login-flow fragments. Fragment types not listed leave the bar as
     * it was. The fragment's OnNavigationDidAppear hook runs last.
     */
    private void OnBackStackChangedRefreshNavigationBar() {
        if (!GSNull.isEmpty(mCurrentFragment)) {
            if (this instanceof GSViewActivity) {
                // Rotation stops on every refresh, so leaving tab 1 halts it. Only the
                // TapBarTopParentFragment branch rebuilds and restarts it.
                removeAdTimer();
                if (mCurrentFragment instanceof TapBarTopParentFragment) {
                    initBulletView();
                    initAdParentView();
                    //Background
                    ImageDownloader imageDownloader = new ImageDownloader();
                    // The tab-1 background is downloaded from settingObject.backgroundImageUrl
                    // each time a tab-1 fragment becomes visible.
                    imageDownloader.download(mAppDelegate.settingObject.backgroundImageUrl, background);

                    // A positive depth means a fragment was pushed over the tab-1 root. For
                    // example, at depth 1 the back, favorite and search buttons all show, with
                    // favoriteTitle as the title when it is not empty and iconTitle otherwise.
                    if (mCurrentBackStackEntryCount > 0) {
                        if(!GSNull.isEmpty(mAppDelegate.settingObject.favoriteTitle)) {
                            setNavigationTitleText(mAppDelegate.settingObject.favoriteTitle);
                        } else {
                            setNavigationTitleText(mAppDelegate.settingObject.iconTitle);
                        }
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        setNavigationRightItem1Button(R.drawable.favorite_rightitem1);
                        setNavigationRightItem2Button(R.drawable.search_rightitem2);

                        // The search keyword screen hides the marquee and ad that initBulletView
                        // and initAdParentView just showed.
                        if (mCurrentFragment instanceof SearchKeywordFragment) {
                            setHiddenBulletWebView(true);
                            setHiddenAdParentView(true);
                        }
                    } else {
                        // At the tab-1 root, the title is either the logo image or iconTitle
                        // depending on Tools.UseNavigationBarLogo. Only the search button stays.
                        if (Tools.UseNavigationBarLogo) {
                            setNavigationTitleView(R.drawable.top_logo_navigation_title);
                        } else {
                            setNavigationTitleText(mAppDelegate.settingObject.iconTitle);
                        }
                        setHiddenNavigationBarLeftItem(true);
                        setHiddenNavigationBarRightItem1(true);
                        setNavigationRightItem2Button(R.drawable.search_rightitem2);
                    }
                } else {
                    // Every fragment outside tab 1 resets the background to the default drawable.
                    // Some branches below also hide the marquee and ads again, in case they were
                    // shown.
                    background.setImageResource(R.drawable.default_background);
                    if (mCurrentFragment instanceof FavoriteFragment) {
                        setNavigationTitleView(R.drawable.favorite_title_image);
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        setHiddenNavigationBarRightItem1(true);
                        setHiddenNavigationBarRightItem2(true);
                        setHiddenBulletWebView(true);
                        setHiddenAdParentView(true);
                    } else if (mCurrentFragment instanceof PhoneCallFragment) {
                        setNavigationTitleView(R.drawable.man_logo);
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        setHiddenNavigationBarRightItem1(true);
                        setNavigationRightItem2Button(R.drawable.phone_off);
                    } else if (mCurrentFragment instanceof MapFragment) {
                        setNavigationTitleView(R.drawable.map_logo);
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        setHiddenNavigationBarRightItem1(true);
                        setHiddenNavigationBarRightItem2(true);

                    } else if (mCurrentFragment instanceof SettingFragment) {
                        setNavigationTitleView(R.drawable.setting_logo);
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        setHiddenNavigationBarRightItem1(true);
                        setHiddenNavigationBarRightItem2(true);

                    } else if (mCurrentFragment instanceof PushMessageFragment) {
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        // Compares the push-message screen's view type. Only the NewsMessage type
                        // shows right item 1 and the search button; other types hide both right
                        // items.
                        boolean isNewsMessageType = (PushMessageFragment.ViewType.NewsMessage == ((PushMessageFragment) mCurrentFragment).mViewType) ? true : false;
                        setHiddenNavigationBarRightItem1(!isNewsMessageType);
                        if (isNewsMessageType) {
                            setNavigationRightItem2Button(R.drawable.search_rightitem2);
                        } else {
                            setHiddenNavigationBarRightItem2(true);
                        }
                        setHiddenBulletWebView(true);
                        setHiddenAdParentView(true);

                    } else if (mCurrentFragment instanceof PushMessageDetailFragment) {
                        setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                        setNavigationRightItem2Button(R.drawable.share_message_rightitem);
                        setHiddenNavigationBarRightItem1(true);
                        setHiddenNavigationBarRightItem2(false);
                        setHiddenBulletWebView(true);
                        setHiddenAdParentView(true);
                    }
                }
            } else {
                // Outside GSViewActivity, only the five login-flow fragment types get a bar setup.
                // A fragment of any other type leaves the bar unchanged.
                if (mCurrentFragment instanceof LoginFragment) {
                    setNavigationTitleView(R.drawable.login_start);
                    setNavigationLeftItemButton(R.drawable.prev_navi_left_item);
                    setHiddenNavigationBarRightItem1(true);
                    setHiddenNavigationBarRightItem2(true);
                } else if (mCurrentFragment instanceof RegisterFragment) {
                    setNavigationTitleView(R.drawable.regist_navigation_title);
                    setNavigationLeftItemButton(R.drawable.prev_regist_navi_left_item);
                    setHiddenNavigationBarRightItem1(true);
                    setHiddenNavigationBarRightItem2(true);
                } else if (mCurrentFragment instanceof VertificationFragment) {
                    setNavigationTitleView(R.drawable.navigation_vertification_title);
                    setNavigationLeftItemButton(R.drawable.prev_regist_navi_left_item);
                    setHiddenNavigationBarRightItem1(true);
                    setHiddenNavigationBarRightItem2(true);
                } else if (mCurrentFragment instanceof UserLoginFragment) {
                    setNavigationTitleView(R.drawable.navigation_user_login_title);
                    setNavigationLeftItemButton(R.drawable.prev_regist_navi_left_item);
                    setNavigationRightItem2Button(R.drawable.regist_navigation_right_item); //變成註冊
                    setHiddenNavigationBarRightItem1(true);
                } else if (mCurrentFragment instanceof ForgetPasswordFragment) {
                    setNavigationTitleView(R.drawable.navigation_forgetpassword_title);
                    setNavigationLeftItemButton(R.drawable.prev_regist_navi_left_item);
                    setHiddenNavigationBarRightItem1(true);
                    setHiddenNavigationBarRightItem2(true);
                }
            }

            // OnNavigationDidAppear
            if (mCurrentFragment != null && mCurrentFragment instanceof NavigationBarButtonItemDelegate) {
                // Runs after the defaults above, so anything the fragment changes on the bar in
                // this hook overrides them.
                mCurrentFragment.OnNavigationDidAppear();
            }
        }
    }

    //跑馬燈
    public void initBulletView() {
        // Shows settingObject.mapPushMessage as a scrolling single line, with colours parsed from
        // the settings' hex strings, and hides the view when the message is empty. The TextView
        // marquee animates only while the view is selected, hence setSelected(true).
        if (bulletTextView != null) {
            String adText = mAppDelegate.settingObject.mapPushMessage;
            if (!GSNull.isEmpty(adText)) {
                setHiddenBulletWebView(false);
                bulletTextView.setText(adText);
                bulletTextView.setTextColor(ColorHelper.colorWithHexString(mAppDelegate.settingObject.mapInfoTextColorRex));
                bulletTextView.setBackgroundColor(ColorHelper.colorWithHexString(mAppDelegate.settingObject.mapInfoBackgroundColorRex));
                bulletTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE); /*設定超過顯示規定範圍，以跑馬燈的方式呈現*/
                bulletTextView.setMarqueeRepeatLimit(-1); /*無限次數的跑動 ， 這裡要設定為“marquee_forever”*/
                bulletTextView.setSelected(true);
                bulletTextView.setFocusable(true);
                bulletTextView.setFocusableInTouchMode(true);
                bulletTextView.setSingleLine(true);
            } else {
                setHiddenBulletWebView(true);
            }
        }
    }


    /**
     * adNumber is the index of the ad now shown; the timer and the click listener share it, so a
     * click opens the ad on screen. The handler is created with the activity, set to null by
     * removeAdTimer and recreated by initAdParentView. oldChildView is the last ad made visible.
     * isFirstTimerAdTimer keeps the first tick at index 0.
     */
    private FrameLayout adParentView;
    private int adNumber = 0;
    private Handler adTimerHandler = new Handler();
    private View oldChildView;
    private boolean isFirstTimerAdTimer;
    /**
     * Rebuilds the ad strip with one invisible child per AdDataObject: an ImageView when a banner
     * URL is present, otherwise a centred TextView with the ad text and colours. Children are
     * added in list order, so a child's index is its ad's list index. The timer then reveals them
     * one at a time. An empty ad list hides the strip.
     */
    public void initAdParentView() {
        //remove old ad , add new ad
        if (adParentView != null) {
            // Clears old children and any pending tick first, so calling this again does not stack
            // a second timer or duplicate views.
            removeAdTimer();

            if (!GSNull.isEmpty(mAppDelegate.settingObject.adDataObjects)) {
                setHiddenAdParentView(false);
                for (AdDataObject adObject : mAppDelegate.settingObject.adDataObjects) {
                    //image
                    if (!GSNull.isEmpty(adObject.adBannerImageUrl)) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        ImageView imageView = new ImageView(this);
                        imageView.setBackgroundColor(Color.TRANSPARENT);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        ImageDownloader imageDownloader = new ImageDownloader();
                        imageDownloader.download(adObject.adBannerImageUrl, imageView);
                        imageView.setVisibility(View.INVISIBLE);
                        imageView.setOnClickListener(adParentViewClickListener);
                        adParentView.addView(imageView);
                    } else {
                        //text
                        TextView textView = new TextView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        textView.setLayoutParams(layoutParams);
                        textView.setText(adObject.adContent);
                        textView.setTextColor(ColorHelper.colorWithHexString(adObject.textColorRex));
                        textView.setBackgroundColor(ColorHelper.colorWithHexString(adObject.backgroundColorRex));
                        textView.setGravity(Gravity.CENTER);
                        textView.setVisibility(View.INVISIBLE);
                        textView.setTextSize(18);
                        textView.setOnClickListener(adParentViewClickListener);
                        adParentView.addView(textView);
                    }
                }

                // removeAdTimer, called above, leaves the handler null, so it is recreated here
                // before the first tick is posted.
                if (adTimerHandler == null) {
                    adTimerHandler = new Handler();
                }
                isFirstTimerAdTimer = true;
                // The first tick runs on the next pass of the main looper and shows index 0
                // immediately.
                adTimerHandler.post(adTimerFire);
            } else {
                setHiddenAdParentView(true);
            }
        }
    }

    /**
     * Removes every ad view, cancels the pending tick and resets the index. Setting the handler to
     * null also stops a tick that is already running from posting another. When the handler is
     * already null, the method does nothing, and the ad views are left in place.
     */
    private void removeAdTimer() {
        if (adTimerHandler != null) {
            adParentView.removeAllViews();
            adTimerHandler.removeCallbacks(adTimerFire);
            adTimerHandler = null;
            adNumber = 0;
        }
    }

    //Override
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the layout receiver and stops ad rotation, so no tick stays queued on the
        // handler after destruction.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshLayout);
        removeAdTimer();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        DLog.Log("BACK","backStackEntryCount: " + backStackEntryCount);
        if (backStackEntryCount > 0) {
            if (mCurrentFragment != null && mCurrentFragment instanceof BackPressedListener) {
                //1. 有Fragment且有實做BackPressed按下後實現的代裡
                mCurrentFragment.onBackPressed();
            } else {
                DLog.Log("ERROR", "NOT Implentment BackPressListener");
            }
        } else {
            if (mCurrentFragment != null) {
                //Login
                if (mCurrentFragment instanceof LoginFragment) {
                    //判斷
                    if (mCurrentFragment instanceof LoginFragment) {
                        ((LoginFragment) mCurrentFragment).onBackPressed();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    //topfragment
                    if (mCurrentFragment instanceof TapBarTopParentFragment && mCurrentFragment instanceof BackPressedListener) {
                        mCurrentFragment.exitApplication();
                    }
                    else if(mCurrentFragment instanceof  NavigationBarButtonItemDelegate){
                        mCurrentFragment.OnNavigationBarLeftItemClick();
                    }
                }
            }
        }
    }

    //Color Refresh
    private void refreshLayout(CustomSettingObject.RefreshLayoutType refreshLayoutType) {
        // Applies one custom layout part. The left and right-1 images skip null bitmaps, but right
        // item 2 is set even when null and then overridden by phone_off on the phone screen. Below
        // API 16 the bar backgrounds and indicator use the default drawables, because
        // View.setBackground does not exist there. Types with no case here are ignored.
        switch (refreshLayoutType) {
            case RefreshLayoutType_leftItem:
                if (this instanceof GSViewActivity) {
                    Bitmap leftItem = mAppDelegate.mCustomSettingObject.navigationBar.leftItem;
                    if (leftItem != null) {
                        navigationBarLeftItem.setImageBitmap(leftItem);
                    }
                }
                break;
            case RefreshLayoutType_rightItem1: {
                if (this instanceof GSViewActivity) {
                    Bitmap rightItem1 = mAppDelegate.mCustomSettingObject.navigationBar.rightItem1;
                    if (rightItem1 != null) {
                        navigationBarRightItem1.setImageBitmap(rightItem1);
                    }
                }
            }
            break;
            case RefreshLayoutType_rightItem2: {
                if (this instanceof GSViewActivity) {
                    Bitmap rightItem2 = mAppDelegate.mCustomSettingObject.navigationBar.rightItem2;
                    navigationBarRightItem2.setImageBitmap(rightItem2);
                }

                if (mCurrentFragment != null && mCurrentFragment instanceof PhoneCallFragment) {
                    navigationBarRightItem2.setImageResource(R.drawable.phone_off);
                }
            }
            break;
            case RefreshLayoutType_NavigationBg:
                // The navigation background is refreshed only in a GSViewActivity, while the tab
                // bar background below is refreshed in any activity.
                if (this instanceof GSViewActivity) {
                    if( navigationbar != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Bitmap customBg = mAppDelegate.mCustomSettingObject.navigationBar.backroundImage;
                            if (customBg != null) {
                                navigationbar.setBackground(new BitmapDrawable(this.getResources(), customBg));
                            }
                        } else {
                            navigationbar.setBackgroundResource(R.drawable.tabbar_background);
                        }
                    }
                }
                break;
            case RefreshLayoutType_TabbarBg: {
                Bitmap customBg = mAppDelegate.mCustomSettingObject.tabBar.backgroundImage;
                if (tabbar != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (customBg != null) {
                            tabbar.setBackground(new BitmapDrawable(this.getResources(), customBg));
                        }
                    } else {
                        tabbar.setBackgroundResource(R.drawable.tabbar_background);
                    }
                }
            }
            break;
            case RefreshLayoutType_TabbarIndicator: {
                Bitmap customIndicator = mAppDelegate.mCustomSettingObject.tabBar.indicator;
                if (currentSelectTabbarItem != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (customIndicator != null) {
                            currentSelectTabbarItem.setBackground(new BitmapDrawable(this.getResources(), customIndicator));
                        }
                    } else {
                        currentSelectTabbarItem.setBackgroundResource(R.drawable.tabbar_indicator);
                    }
                }
            }
            break;
            case RefreshLayoutType_TabIcon1: {
                Bitmap icon1 = mAppDelegate.mCustomSettingObject.tabBar.tabIcon1;
                if (icon1 != null) {
                    tabbarItem1Icon.setImageBitmap(icon1);
                }
            }
            break;
            case RefreshLayoutType_TabIcon2: {
                Bitmap icon2 = mAppDelegate.mCustomSettingObject.tabBar.tabIcon2;
                if (icon2 != null) {
                    tabbarItem2Icon.setImageBitmap(icon2);
                }
            }
            break;

            case RefreshLayoutType_TabIcon3: {
                Bitmap icon3 = mAppDelegate.mCustomSettingObject.tabBar.tabIcon3;
                if (icon3 != null) {
                    tabbarItem3Icon.setImageBitmap(icon3);
                }
            }
            break;

            case RefreshLayoutType_TabIcon4: {
                Bitmap icon4 = mAppDelegate.mCustomSettingObject.tabBar.tabIcon4;
                if (icon4 != null) {
                    tabbarItem4Icon.setImageBitmap(icon4);
                }
            }
            break;

            case RefreshLayoutType_TabIcon5: {
                Bitmap icon5 = mAppDelegate.mCustomSettingObject.tabBar.tabIcon5;
                if (icon5 != null) {
                    tabbarItem5Icon.setImageBitmap(icon5);
                }
            }
            break;

            case RefreshLayoutType_TabIconTitle: {
                CustomSettingObject mCustomSetting = mAppDelegate.mCustomSettingObject;
                // Titles are set as given; a null title shows as empty text.
                tabbarItem1Title.setText(mCustomSetting.tabBar.title1);
                tabbarItem2Title.setText(mCustomSetting.tabBar.title2);
                tabbarItem3Title.setText(mCustomSetting.tabBar.title3);
                tabbarItem4Title.setText(mCustomSetting.tabBar.title4);
                tabbarItem5Title.setText(mCustomSetting.tabBar.title5);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Adds the search bar fragment into the navigation bar view itself, not onto the back stack,
     * so only removeSearchBar takes it off. Any exception is printed and ignored.
     */
    protected  <T extends SearchNavigationBar.SearchBarDelegate> void addSearchBarWithDelegate(T delegate) {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.navigationbar, SearchNavigationBar.initWithDelegate(delegate));
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes whatever SearchNavigationBar.getInstance returns. Exceptions are caught and printed,
     * so callers such as selectTabbar continue either way.
     */
    protected void removeSearchBar() {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(SearchNavigationBar.getInstance());
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Listener
    private View.OnClickListener OnBarButtonItemClickListener = new View.OnClickListener() {
        // Switching to another tab selects it and installs a new root fragment for it.
        // selectTabbar runs first, because its tab-1 refresh check reads the selection it has just
        // set. Tapping the tab that is already selected does nothing, except on tab 1.
        @Override
        public void onClick(View v) {
            if (v == tabbarItem1) {
                if (tabbarItem1 != currentSelectTabbarItem) {
                    selectTabbar(tabbarItem1);
                    iconFragment = IconFragment.newInstance();
                    addMainFragment(iconFragment);
                } else {
                    //回到root
                    popToRootAppSettingOfTopTabbar();
                    // Tapping tab 1 again refreshes app settings, and rebuilds the root only when
                    // something is pushed over it. For example, at depth 1 a new IconFragment
                    // flagged isPopToRootFragment replaces the stack; at depth 0 nothing else
                    // happens.
                    if (mCurrentBackStackEntryCount != 0) {
                        iconFragment = IconFragment.newInstance();
                        iconFragment.isPopToRootFragment = true;
                        addMainFragment(iconFragment);
                    }
                }

            } else if (v == tabbarItem2) {
                if (tabbarItem2 != currentSelectTabbarItem) {
                    selectTabbar(tabbarItem2);
                    favoriteFragment = FavoriteFragment.newInstance();
                    addMainFragment(favoriteFragment);
                }
            } else if (v == tabbarItem3) {
                if (tabbarItem3 != currentSelectTabbarItem) {
                    selectTabbar(tabbarItem3);
                    mapFragment = MapFragment.newInstance();
                    addMainFragment(mapFragment);
                }
            } else if (v == tabbarItem4) {
                if (tabbarItem4 != currentSelectTabbarItem) {
                    selectTabbar(tabbarItem4);
                    phoneCallFragment = PhoneCallFragment.newInstance();
                    addMainFragment(phoneCallFragment);
                }
            } else if (v == tabbarItem5) {
                if (tabbarItem5 != currentSelectTabbarItem) {
                    selectTabbar(tabbarItem5);
                    settingFragment = SettingFragment.newInstance();
                    addMainFragment(settingFragment);
                }
            }
        }
    };

    /**
     * Only the left button vibrates. Each button calls its own delegate method, and only when the
     * visible fragment implements NavigationBarButtonItemDelegate.
     */
    private GSImageButton.OnClickLimitListener navigationBarClickListener = new GSImageButton.OnClickLimitListener() {
        @Override
        public void onClick(GSImageButton v) {
            if (v == navigationBarLeftItem) {
                vibrate();
                if (mCurrentFragment != null && mCurrentFragment instanceof NavigationBarButtonItemDelegate) {
                    mCurrentFragment.OnNavigationBarLeftItemClick();
                }
            } else if (v == navigationBarLeftItem2) {
                if (mCurrentFragment != null && mCurrentFragment instanceof NavigationBarButtonItemDelegate) {
                    mCurrentFragment.OnNavigationBarLeftItem2Click();
                }
            } else if (v == navigationBarRightItem1) {
                if (mCurrentFragment != null && mCurrentFragment instanceof NavigationBarButtonItemDelegate) {
                    mCurrentFragment.OnNavigationBarRightItem1Click();
                }
            } else if (v == navigationBarRightItem2) {
                if (mCurrentFragment != null && mCurrentFragment instanceof NavigationBarButtonItemDelegate) {
                    mCurrentFragment.OnNavigationBarRightItem2Click();
                }
            }
        }
    };

    /**
     * One rotation step. It advances the index (except on the first tick), wraps past the last
     * child back to 0, hides the previous ad, schedules the next tick and shows the current ad.
     * With three ads timed 5, 3 and 4 seconds, it shows ad 0 for 5 s, ad 1 for 3 s, ad 2 for 4 s,
     * then index 3 wraps to ad 0.
     */
    private Runnable adTimerFire = new Runnable() {
        @Override
        public void run() {
            int adCount = adParentView.getChildCount();
            DLog.Log("adCount=", "" + adCount);
            DLog.Log("adNumber=", "" + adNumber);

            if (!isFirstTimerAdTimer) {
                adNumber++;
            } else {
                isFirstTimerAdTimer = false;
            }

            if (adNumber >= adCount) {
                adNumber = 0;
            }

            if (!GSNull.isEmpty(oldChildView)) {
                oldChildView.setVisibility(View.INVISIBLE);
            }

            // If the ad lookup throws, the trace is printed and no further tick is posted, so
            // rotation stops on the ad shown below.
            try {
                AdDataObject adObject = mAppDelegate.settingObject.adDataObjects.get(adNumber);
                // The handler is null once removeAdTimer has run, so a tick that is already
                // running does not reschedule itself.
                if (adTimerHandler != null) {
                    // adExchangeTime is in seconds; for example, 5 becomes a 5000 ms delay.
                    adTimerHandler.postDelayed(this, adObject.adExchangeTime*1000);
                    DLog.Log("adObject.adExchangeTime=", "" + adObject.adExchangeTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            View adChildView = adParentView.getChildAt(adNumber);
            adChildView.setVisibility(View.VISIBLE);
            oldChildView = adChildView;
        }
    };

    /**
     * Opens the current ad's adBannerClickUrl with an ACTION_VIEW intent. Any exception from the
     * lookup, from parsing the URL or from starting the activity is printed and ignored.
     */
    private View.OnClickListener adParentViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!GSNull.isEmpty(mAppDelegate.settingObject.adDataObjects)) {
                try {
                    AdDataObject adObject = mAppDelegate.settingObject.adDataObjects.get(adNumber);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(adObject.adBannerClickUrl));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reads the RefreshLayoutType from the kCustomLayoutRefreshNotifyUserInfoKey extra and applies
     * just that part of the custom layout.
     */
    private BroadcastReceiver refreshLayout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomSettingObject.RefreshLayoutType refreshLayoutType = (CustomSettingObject.RefreshLayoutType) intent.getSerializableExtra("kCustomLayoutRefreshNotifyUserInfoKey");
            DLog.Log("BroadcastReceiver", "refreshLayout: " + refreshLayoutType);
            refreshLayout(refreshLayoutType);
        }
    };

    //Inner
    private class OnBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        /**
         * Records the new depth and resolves the visible fragment: at depth 0 it is topFragment,
         * otherwise the fragment tagged with the top entry's name. This works because pushFragment
         * and addFragment use the same UUID for both. It then rebuilds the bar and reports the
         * depth to the fragment, in that order.
         */
        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            DLog.Log(TAG, "OnBackStackChangedListener backStackEntryCount: " + backStackEntryCount);
            mCurrentBackStackEntryCount = backStackEntryCount; // 堆疊

            //Check Navigationbar Display
            if (mCurrentBackStackEntryCount == 0) {
                mCurrentFragment = topFragment;
            } else {
                //check fragment UUID
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
                String uuid = backEntry.getName();
                mCurrentFragment = (GSFragment) getFragmentManager().findFragmentByTag(uuid);
            }
            DLog.Log("GSFragment", "VisibleFragment" + mCurrentFragment);
            OnBackStackChangedRefreshNavigationBar();
            OnBackStackChangedListener(backStackEntryCount, topFragment);
        }
    }


    //Interface
    public interface BackPressedListener {
        /**
         * Fragments implement this to handle back presses. onBackPressed is called whenever the
         * back stack is non-empty. exitApplication is called only for a tab-1 root fragment at
         * depth 0.
         */
        void onBackPressed();
        void exitApplication();
    }

    /**
     * The four click methods mirror the four bar buttons. OnNavigationDidAppear runs after each
     * bar rebuild, and OnNavigationBarLeftItemClick also handles back at depth 0 for non-tab-1
     * fragments.
     */
    public interface NavigationBarButtonItemDelegate {
        void OnNavigationBarLeftItemClick();
        void OnNavigationBarLeftItem2Click();
        void OnNavigationBarRightItem1Click();
        void OnNavigationBarRightItem2Click();
        void OnNavigationDidAppear();
    }

    /**
     * numberOfFragment receives the back-stack depth after each change, with 0 meaning the root
     * fragment is showing.
     */
    public interface BackStackChangedListener {
        void numberOfFragment(int currentIndexOfFragment);
    }
}
