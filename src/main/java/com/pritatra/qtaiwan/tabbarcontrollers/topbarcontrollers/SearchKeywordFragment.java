/*
 * Lets the user enter a keyword in a search bar on the navigation bar, sends it as a smart-search
 * request, and opens a ListFragment on a non-null result. Before the push, the result and a
 * synthetic setting object carrying the search-key id are stored as snapshots in GSResponseObjects
 * and installed on the app delegate, where ListFragment.onCreate reads them. A null result clears
 * the bar and shows a no-result alert. The request is kept so that its progress indicator can be
 * dismissed when the fragment is destroyed.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.common.SearchNavigationBar;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.GSHTTPClientManager;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.http.json.GSSearchKeywordRequestJson;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.manager.GSResponseObjects;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;

public class SearchKeywordFragment extends TapBarTopParentFragment implements SearchNavigationBar.SearchBarDelegate,GSActivity.BackPressedListener {
	
	private GSHTTPAsyncResquest resquest;
	
	public static SearchKeywordFragment newInstance() {
		SearchKeywordFragment fragment = new SearchKeywordFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both flags are set before super.onCreate runs.
		isHiddenBulletAlert = true;
		isFromSearchKeyVC_ = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The search bar is added with this fragment as its delegate and is removed again only
		// when a result list is pushed.
		addSearchBarOnNavigation(this);
		return inflater.inflate(R.layout.fragment_search_keyword, container, false);
	}
	
	@Override
	public void didClickSearchWithKeyword(String searchKey) {
		// Keywords are dropped while isCanLoading() is false, so only one request runs at a time.
		if(GSHTTPAsyncResquest.isCanLoading()){
			DLog.Log("keyword=", searchKey+"");
			GSHTTPClientManager.GSAPIs apiType = GSHTTPClientManager.GSAPIs.SMART_SEARCH_KEYWORD_PHP;
			GSSearchKeywordRequestJson parameter = GSSearchKeywordRequestJson.keyword(searchKey);
			resquest = GSHTTPAsyncResquest.sendAsyncRequest(this, apiType, new GSHTTPAsyncResquest.GSHTTPResponseProtocol() {
				
				@Override
				public void didEndNotReachable() {
					
				}
				
				@Override
				public void didEndFailure() {
					
				}
				
				@Override
				public void didResultJsonSuccess(GSResultJson resultJson) {
					
				}
				
				@Override
				public void didBaseDataSuccess(
						final GSResponseObject dataSourceObject) {
					// A null payload means no results: the bar is cleared and an alert is shown.
					// The alert is skipped when the fragment is no longer attached, because
					// getResources needs an activity.
					if(dataSourceObject != null){
						pushListViewWithDataSource(dataSourceObject);
					}
					else{
						//恢复最初状态
						SearchNavigationBar.getInstance().mSearchBar.setText("");
						if(getActivity() != null){
							//提示搜索结果为空
							showAlert(getResources().getString(R.string.AlertTitle_Attension),
									getResources().getString(R.string.AlertContent_SearchKeyword_NoResult), false);
						}
					}
				}
			});
			
			// The progress indicator is shown before execute, and the request URL is built from
			// the keyword parameters for this API type.
			resquest.showProgress();
			resquest.execute(new String[]{parameter.encodingUrlParamsWithApiType(apiType)});
		}
	}
	
	private void pushListViewWithDataSource(final GSResponseObject _dataSourceObject)
	{
		if(getActivity() != null){
		// The work is posted to the UI thread so the search bar and fragment changes run there,
		// whichever thread delivers the callback; a detached fragment skips it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//恢复最初状态
				SearchNavigationBar.getInstance().mSearchBar.setText("");
				removeSearchBarOnNavigation();
				
				
				GSResponseObject dataSourceObject = _dataSourceObject;
				// objectId is set on the received object itself. The snapshot uses
				// SearchKeyFirstResponseObjectCode, the same value set below as fatherId and appId.
				dataSourceObject.objectId = IntegerHelper.fromStringValue(GSAppInfo.SearchKeyFirstResponseObjectCode);
				
				DLog.Log("SearchKeyFirstResponseObjectCode=", dataSourceObject.objectId+"");
				//作为浏览快照
				GSResponseObjects.addObject(dataSourceObject);
				// The synthetic setting object carries the search-key code as both its father id
				// and app id, with 60 × 60 rows that ListFragment scales by density.
				GSAppInfo resSettingObject = new GSAppInfo();
				resSettingObject.setFatherId(GSAppInfo.SearchKeyFirstResponseObjectCode);
				resSettingObject.setAppId(GSAppInfo.SearchKeyFirstResponseObjectCode);
				resSettingObject.listWidth = 60;
				resSettingObject.listHeight = 60;
				DLog.Log("SearchKeyFirstResponseObjectCode resSettingObject.appId=", resSettingObject.appId+"");
				GSResponseObjects.addObject(resSettingObject);
				
				
				// These must be set before the push, because ListFragment.onCreate copies the
				// delegate's setting and data objects when it is not in cover flow mode.
				mAppDelegate.settingObject = resSettingObject;
				DLog.Log("m SearchKeyFirstResponseObjectCode resSettingObject.appId=", mAppDelegate.settingObject.appId+"");
				mAppDelegate.dataSourceObject = dataSourceObject;
				//进入下一页
				ListFragment listFragment = ListFragment.newInstance();
				// Set before pushing so the list's onCreate hides the bullet alert and
				// OnNavigationDidAppear hides the navigation chrome.
				listFragment.isFromSearchKeyVC_ = true; // 标记来自搜索页
				pushFragment(listFragment);
			}
		});
		}
	}
	
	/*!
	 * 返回事件回调
	 */
	@Override
	public void onBackPressed() {
		//没有处理
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The progress indicator is dismissed only if a request was ever started.
		if(resquest != null)
			resquest.dismissProgress();
	}

}
