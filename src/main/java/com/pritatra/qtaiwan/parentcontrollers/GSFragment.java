/*
 * Base class for the app's screen fragments. In onCreate it takes the shared app delegate, user
 * and ORM model, and it forwards push and pop navigation to the hosting activity when that host is
 * a GSViewActivity or LoginActivity. Navigation-bar and back-stack queries go to a GSActivity
 * host, and fall back to defaults when the host is anything else. Back-stack helpers look up each
 * entry's name as a fragment tag, to find where search-keyword and coverflow screens sit in the
 * stack. Alerts use a nested dialog fragment that reports button clicks back to its target
 * fragment, and barcode scans return through onActivityResult into a URL chooser.
 */
package com.pritatra.qtaiwan.parentcontrollers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.GSViewActivity;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.barcode.BarcodeCaptureActivity;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.SearchNavigationBar;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.coredata.User;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSNewsRequestJson;
import com.pritatra.qtaiwan.http.json.GSNewsResultJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.logincontrollers.LoginActivity;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.tabbarcontrollers.FavoriteFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.MapFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PhoneCallFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.SettingFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.CoverflowFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.IconFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.LinkFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.ListFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.PhotoFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.SearchKeywordFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers.TextFragment;

public abstract class GSFragment extends Fragment
  implements GSActivity.BackPressedListener, GSActivity.NavigationBarButtonItemDelegate, GSActivity.BackStackChangedListener
{
  /**
   * Request code for the chooser opened after a successful scan; onActivityResult only logs its
   * result.
   */
  private static final int OPEN_URL_CALL_BACK_RESULT = 100;
  /**
   * Request code for the barcode scanner activity; onActivityResult uses it to pick the
   * scan-handling branch.
   */
  private static final int BARCODE_READER_REQUEST_CODE = 1;
  /**
   * Shared app objects copied from the delegate in onCreate; they stay null until onCreate runs,
   * and they keep the references taken at that moment.
   */
  protected GSAppDelegate mAppDelegate;
  protected User mUser;
  protected OrmModel ormModel;
  private String TAG = getClass().getSimpleName();
  /**
   * Stored by numberOfFragment for subclasses; this class never reads it.
   */
  protected int mNumberOfFragments;

  /**
   * Fills the shared fields before the framework's own onCreate runs, so subclass code reached
   * from super.onCreate already sees them.
   */
  public void onCreate(Bundle savedInstanceState) {
    this.mAppDelegate = GSAppDelegate.sharedApplication();
    this.mUser = this.mAppDelegate.mUser;
    this.ormModel = this.mAppDelegate.mOrmModel;
    super.onCreate(savedInstanceState);
  }

  public void onResume()
  {
    super.onResume();
  }

  /**
   * Forwards to the host's own push; under any other host type the call does nothing and no error
   * is raised.
   */
  protected void pushFragment(Fragment fragment)
  {
    if ((getActivity() instanceof GSViewActivity))
      ((GSViewActivity)getActivity()).pushFragment(fragment);
    else if ((getActivity() instanceof LoginActivity)) {
      ((LoginActivity)getActivity()).pushFragment(fragment);
    }
  }

  /**
   * Same host dispatch as pushFragment; pops nothing when the host is neither known activity.
   */
  protected void popFragment() {
    if ((getActivity() instanceof GSViewActivity))
      ((GSViewActivity)getActivity()).popFragment();
    else if ((getActivity() instanceof LoginActivity))
      ((LoginActivity)getActivity()).popFragment();
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    DLog.Log("", "onAttach=" + activity);
  }

  /**
   * A flags value of 0 asks the input method manager to hide the keyboard with no extra
   * conditions.
   */
  protected final void hideKeyboard(EditText editText)
  {
    if (!GSNull.isEmpty(editText)) {
      // A null or empty field is ignored.
      InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  /**
   * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
   * hideKeyboard.
   */
  protected final void showKeyboard(EditText editText) {
    if (!GSNull.isEmpty(editText)) {
      InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

      inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
  }

  /**
   * Sets this fragment as the dialog's target so its buttons can call alertViewClickButtonIndex
   * here; if showing throws IllegalStateException, the trace is printed and the unshown dialog is
   * still returned.
   */
  protected AlertViewFragment showAlert(String title, String message, boolean isTwoButton)
  {
    AlertViewFragment alertDialogFragment = AlertViewFragment.newInstance(title, message, isTwoButton);

    alertDialogFragment.setTargetFragment(this, 0);
    try {
      alertDialogFragment.show(getFragmentManager(), "alertView");
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }return alertDialogFragment;
  }

  /**
   * Click hook, empty by default; buttonIndex is DialogInterface.BUTTON_POSITIVE (-1) for the OK
   * button or BUTTON_NEGATIVE (-2) for the second button.
   */
  protected void alertViewClickButtonIndex(int buttonIndex, AlertViewFragment alertView)
  {
  }

  /**
   * The HTML is set on the new fragment before it is pushed, so the fragment has its content when
   * it is created on screen.
   */
  public void pushTextFragmnetWithTextContent(String html)
  {
    TextFragment fragment = TextFragment.newInstance();
    fragment.textContent = html;
    pushFragment(fragment);
  }

  public void pushLinkFragmentWithUrl(String url)
  {
    LinkFragment fragment = LinkFragment.newInstance();
    fragment.isFromPreviewPhoto = false;
    fragment.linkUrl = url;
    pushFragment(fragment);
  }

  /**
   * The news screen is pushed only from didResultJsonSuccess, after the request returns; the
   * failure, unreachable and base-data callbacks are empty, so on those outcomes no screen
   * appears.
   */
  public void pushMessageFragment(GSHTTPClientManager.GSAPIs api)
  {
    final PushMessageFragment fragment = PushMessageFragment.newInstance(PushMessageFragment.ViewType.NewsMessage);

    GSNewsRequestJson parameter = new GSNewsRequestJson();
    // The request is keyed by the current setting object's appId, so settingObject must be loaded
    // before this call.
    parameter.dataId = this.mAppDelegate.settingObject.appId;

    GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.sendAsyncRequest(fragment, api, new GSHTTPAsyncResquest.GSHTTPResponseProtocol()
    {
      public void didBaseDataSuccess(GSResponseObject dataSourceObject)
      {
      }

      public void didResultJsonSuccess(GSResultJson resultJson)
      {
        fragment.newsDatas = ((GSNewsResultJson)resultJson);
        GSFragment.this.pushFragment(fragment);
      }

      public void didEndFailure()
      {
      }

      public void didEndNotReachable()
      {
      }
    });
    // The request URL is encoded for the given api and passed as the task's only argument.
    resquest.execute(new String[] { parameter.encodingUrlParamsWithApiType(api) });
  }

  /**
   * Builds the top fragment for a menu type on the UI thread; any type other than the four handled
   * leaves topFragment null, and nothing is pushed.
   */
  public void pushFragmentWithViewType(final GSAppInfo.MenuType viewType)
  {
    try {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          GSFragment topFragment = null;
          switch (viewType) {
          case Icon:
            topFragment = IconFragment.newInstance();
            break;
          case List:
            topFragment = ListFragment.newInstance();
            break;
          case Coverflow:
            topFragment = CoverflowFragment.newInstance();
            break;
          case Photo:
            topFragment = PhotoFragment.newInstance();
            break;
          }

          if (topFragment != null)
            GSFragment.this.pushFragment(topFragment);
        }
      });
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Non-cancelable alert dialog whose title, message and button count travel in its arguments
   * bundle, so they are still available if the dialog is recreated.
   */
  public static class AlertViewFragment extends DialogFragment
  {
    public static AlertViewFragment newInstance(String title, String message, boolean isTwoButton)
    {
      AlertViewFragment alert = new AlertViewFragment();
      alert.setCancelable(false);

      Bundle args = new Bundle();
      args.putString("title", title);
      args.putString("message", message);
      args.putBoolean("boolean", isTwoButton);
      alert.setArguments(args);
      return alert;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      // The target set by showAlert gets both button callbacks; the cast assumes that target is a
      // GSFragment.
      final GSFragment delegate = (GSFragment)getTargetFragment();

      String title = getArguments().getString("title");
      String message = getArguments().getString("message");
      boolean isTwoButton = getArguments().getBoolean("boolean");

      AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(getActivity());

      // A custom title view replaces the default title: centered white text at 20sp with 10px
      // padding on every side.
      TextView titleTextView = new TextView(getActivity());
      titleTextView.setText(title);
      titleTextView.setPadding(10, 10, 10, 10);
      titleTextView.setGravity(Gravity.CENTER);
      titleTextView.setTextColor(Color.WHITE);
      titleTextView.setTextSize(20.0F);

      alertDialogBuild.setCustomTitle(titleTextView);
      alertDialogBuild.setPositiveButton(R.string.AlertCancelButton_OK, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int buttonIndex)
        {
          delegate.alertViewClickButtonIndex(buttonIndex, AlertViewFragment.this);
        }
      });
      alertDialogBuild.setMessage(message);

      // The second button is added only for two-button alerts; both buttons report through the
      // same delegate hook.
      if (isTwoButton) {
        alertDialogBuild.setNegativeButton(R.string.AlertCancelButton_Delete, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int buttonIndex)
          {
            delegate.alertViewClickButtonIndex(buttonIndex, AlertViewFragment.this);
          }
        });
      }

      return alertDialogBuild.create();
    }
  }

  /**
   * Only the five tab fragments listed react, by switching the host to its top tab bar; the cast
   * assumes that host is a GSActivity.
   */
  public void OnNavigationBarLeftItemClick()
  {
    if (((this instanceof PushMessageFragment)) || ((this instanceof FavoriteFragment)) || ((this instanceof MapFragment)) || ((this instanceof SettingFragment)) || ((this instanceof PhoneCallFragment)))
    {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          ((GSActivity)GSFragment.this.getActivity()).selectTopTabbar();
        }
      });
    }
  }

  /**
   * Starts the barcode scanner; its result comes back to onActivityResult under
   * BARCODE_READER_REQUEST_CODE.
   */
  public void OnNavigationBarLeftItem2Click()
  {
    Intent intent = new Intent(this.mAppDelegate, BarcodeCaptureActivity.class);
    startActivityForResult(intent, BARCODE_READER_REQUEST_CODE);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A barcode is read only when resultCode is 0 and data is present; any other result for this
    // request is dropped.
    if (requestCode == BARCODE_READER_REQUEST_CODE) {
      if ((resultCode == 0) && 
        (data != null)) {
        // The scanned display value is parsed as a URI and offered through a chooser, so the user
        // picks which app opens it.
        Barcode barcode = data.getParcelableExtra("Barcode");

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.displayValue));

        Intent chooser = Intent.createChooser(i, "Open With...");
        startActivityForResult(chooser, OPEN_URL_CALL_BACK_RESULT);
      }
    }
    else if (requestCode == OPEN_URL_CALL_BACK_RESULT)
      DLog.Log("GSFragment", "OPEN_URL_CALL_BACK_RESULT");
    else {
      // Request codes this class does not own go to the framework's default handling.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  /**
   * Only marks the favorites as changed on the shared ORM model; other code must act on that flag.
   */
  public void OnNavigationBarRightItem1Click() {
    this.ormModel.isFavoriteUpdateChagned = true;
  }
  public void OnNavigationBarRightItem2Click() {
    // Snapshots the current setting and data-source objects into the delegate's back fields before
    // the search screen is pushed over them.
    this.mAppDelegate.backSettingObject = this.mAppDelegate.settingObject;
    this.mAppDelegate.backDataSourceObject = this.mAppDelegate.dataSourceObject;
    SearchKeywordFragment searchKeywordFragment = SearchKeywordFragment.newInstance();
    pushFragment(searchKeywordFragment);
  }
  public void OnNavigationDidAppear() {
  }
  /**
   * This and the navigation-bar forwarders below do nothing when the host is not a GSActivity.
   */
  public void setNavigationTitleText(String text) {
    if ((getActivity() instanceof GSActivity))
      ((GSActivity)getActivity()).setNavigationTitleText(text);
  }

  public void setHiddenNavigationBarRightItem1(boolean bool)
  {
    if ((getActivity() instanceof GSActivity)) {
      ((GSActivity)getActivity()).setHiddenNavigationBarRightItem1(bool);
    }
  }

  public void setHiddenNavigationBarRightItem2(boolean bool)
  {
    if ((getActivity() instanceof GSActivity))
      ((GSActivity)getActivity()).setHiddenNavigationBarRightItem2(bool);
  }

  public void forceShowDefaultBackground() {
    if ((getActivity() instanceof GSActivity))
      ((GSActivity)getActivity()).forceShowDefaultBackground();
  }

  /**
   * Reports the bullet view as hidden (true) when the host is not a GSActivity.
   */
  public boolean isHiddenBulletView()
  {
    boolean hidden = true;
    if ((getActivity() instanceof GSActivity)) {
      hidden = ((GSActivity)getActivity()).isHiddenBulletView();
    }
    return hidden;
  }

  public void vibrate()
  {
    if ((getActivity() instanceof GSActivity))
      ((GSActivity)getActivity()).vibrate();
  }

  /**
   * This and the next two queries return null or 0 when the host is not a GSActivity.
   */
  public GSFragment visibleFragment()
  {
    if ((getActivity() instanceof GSActivity))
      return ((GSActivity)getActivity()).visibleFragment();
    return null;
  }

  public int getCurrentBackStackCount()
  {
    if ((getActivity() instanceof GSActivity))
      return ((GSActivity)getActivity()).getCurrentBackStackCount();
    return 0;
  }

  public GSFragment getTopFragment() {
    if ((getActivity() instanceof GSActivity))
      return ((GSActivity)getActivity()).getTopFragment();
    return null;
  }

  public boolean isFromFavoriteParent() {
    return getTopFragment() instanceof FavoriteFragment;
  }

  /**
   * True only when the back stack holds exactly one entry and the top fragment is a
   * FavoriteFragment.
   */
  public boolean isPopFavoriteParent() {
    boolean result = false;
    if ((getCurrentBackStackCount() == 1) && (isFromFavoriteParent()))
    {
      result = true;
    }
    return result;
  }

  /**
   * Checks the entry just below the top of the stack; with 3 entries it reads index 3 - 2 = 1.
   * With fewer than 2 entries it returns false.
   */
  public boolean isFavoriteParentPopToCoverFlow()
  {
    if (getCurrentBackStackCount() >= 2) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(getCurrentBackStackCount() - 2);

      String uuid = backEntry.getName();
      GSFragment preFragment = (GSFragment)getFragmentManager().findFragmentByTag(uuid);

      if ((preFragment instanceof CoverflowFragment)) {
        DLog.Log("isFavoriteParentPopToCoverFlow", "");
        return true;
      }
    }
    return false;
  }

  /**
   * Scans from the bottom entry (index 0) upward and returns true at the first
   * SearchKeywordFragment found; a stack with only one entry always gives false.
   */
  public boolean isFromSearchKeyVC()
  {
    boolean result = false;
    if (getCurrentBackStackCount() > 1) {
      FragmentManager fragmentManager = getFragmentManager();
      for (int i = 0; i < getCurrentBackStackCount(); i++) {
        FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);

        String uuid = backEntry.getName();
        GSFragment preFragment = (GSFragment)getFragmentManager().findFragmentByTag(uuid);

        if ((preFragment instanceof SearchKeywordFragment)) {
          DLog.Log("isFromSearchKeyVC", "");
          return true;
        }
      }
    }
    return result;
  }

  /**
   * Checks only the entry just below the top; with 4 entries that is index 2. That is the case
   * where the search screen sits directly under the current one.
   */
  public boolean isOnFirstViewControllerOfSearchKeyVC() {
    boolean result = false;
    if (getCurrentBackStackCount() > 1) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(getCurrentBackStackCount() - 2);

      String uuid = backEntry.getName();
      GSFragment preFragment = (GSFragment)getFragmentManager().findFragmentByTag(uuid);

      if ((preFragment instanceof SearchKeywordFragment)) {
        DLog.Log("isOnFirstViewControllerOfSearchKeyVC", "");
        return true;
      }
    }
    return result;
  }

  /**
   * Checks the entry two below the top, which requires more than 2 entries; with 3 entries it
   * reads index 0.
   */
  public boolean isPopToFirstViewControllerOfSearchKeyVC() {
    boolean result = false;
    if (getCurrentBackStackCount() > 2) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(getCurrentBackStackCount() - 3);

      String uuid = backEntry.getName();
      GSFragment preFragment = (GSFragment)getFragmentManager().findFragmentByTag(uuid);

      if ((preFragment instanceof SearchKeywordFragment)) {
        DLog.Log("isPopToFirstViewControllerOfSearchKeyVC", "");
        return true;
      }
    }
    return result;
  }

  /**
   * Pops back to the lowest SearchKeywordFragment entry; flag 0 makes popBackStackImmediate keep
   * that entry and remove only the entries above it.
   */
  public void popToSearchKeywordFragment() {
    if (getCurrentBackStackCount() > 1) {
      FragmentManager fragmentManager = getFragmentManager();
      for (int i = 0; i < getCurrentBackStackCount(); i++) {
        FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);

        String uuid = backEntry.getName();
        GSFragment preFragment = (GSFragment)getFragmentManager().findFragmentByTag(uuid);

        if ((preFragment instanceof SearchKeywordFragment)) {
          DLog.Log("findSearchKeywordFragment", "");

          fragmentManager.popBackStackImmediate(uuid, 0);
          // Flushes any transactions still queued so the stack is settled before returning; break
          // stops the scan, because the count has just changed.
          fragmentManager.executePendingTransactions();
          break;
        }
      }
    }
  }

  /**
   * Stores the count for subclasses to read from mNumberOfFragments.
   */
  public void numberOfFragment(int numberOfFragments) {
    this.mNumberOfFragments = numberOfFragments;
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    DLog.Log("onDestroyView", "");
  }

  /**
   * Back-press hook, empty by default; subclasses override it to react.
   */
  public void onBackPressed()
  {
  }

  public void exitApplication()
  {
  }

  /**
   * The generic bound requires the delegate to implement SearchBarDelegate; no bar is added unless
   * the host is a GSActivity.
   */
  protected <T extends SearchNavigationBar.SearchBarDelegate> void addSearchBarOnNavigation(T delegate)
  {
    if ((getActivity() instanceof GSActivity))
      ((GSActivity)getActivity()).addSearchBarWithDelegate(delegate);
  }

  protected void removeSearchBarOnNavigation()
  {
    if ((getActivity() instanceof GSActivity))
      ((GSActivity)getActivity()).removeSearchBar();
  }
}
