/*
 * Abstract base for top-bar screens; it reads and replaces two shared objects on mAppDelegate:
 * settingObject, the current menu item, and dataSourceObject, its page data. onCreate may post a
 * bulletin alert, onResume plays the item's voice MP3 on a background thread, and onPause releases
 * that player. Selecting an item swaps settingObject and pushes a fragment by menu type, fetching
 * base data remotely for the remaining types and restoring the previous objects on failure. Back
 * navigation works out a query id, loads the stored setting info and then the page info for it,
 * and only then pops.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.http.json.GSBaseDataRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;
import com.pritatra.qtaiwan.tabbarcontrollers.PushMessageFragment;

import java.io.IOException;

public abstract class TapBarTopParentFragment extends GSFragment {

	/**
	 * Null means no voice is playing; onResume creates a new player only while this is null, and
	 * releaseMediaPlayer sets it back to null.
	 */
	private MediaPlayer mMediaPlayer;
	private Handler mMediaPlayerHandler = new Handler();

	public TapBarTopParentFragment() {
		super();
	}

	/**
	 * Read in onCreate to skip the bulletin; TextFragment also uses it to decide whether to load a
	 * background image.
	 */
	public boolean isFromCoverFlow;
	public boolean isPopToRootFragment;
	/**
	 * When true, onResume never starts voice playback.
	 */
	public boolean isFromSearchKeyVC_;
	public boolean isHiddenBulletAlert;
	private AlertViewFragment bulletAlert;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (this instanceof TapBarTopParentFragment) {
			// If either flag is already set, the bulletin is skipped and isPopToRootFragment is
			// forced true, so a later onCreate on this instance skips it too.
			if (isPopToRootFragment==false && isHiddenBulletAlert==false) {
					final String bulletTitle = mAppDelegate.settingObject.bulletTitle;
					final String bulletContent = mAppDelegate.settingObject.bulletContent;
					
					// The bulletin is wanted when at least one of title or content is non-empty;
					// for example, an empty title with non-empty content still qualifies.
					if (!(GSNull.isEmpty(bulletTitle) && GSNull.isEmpty(bulletContent)) && !isFromCoverFlow ) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The per-app check runs when the posted runnable executes on
									// the UI thread, not at the time onCreate queues it.
									boolean canShowBullet = GSAppInfo.shouldShowBulletWhereAppId(mAppDelegate.settingObject.appId);
									if (canShowBullet) {
										showAlert(bulletTitle, bulletContent, false);								
									}
								}
							});

						}
					}
			} else {
				isPopToRootFragment = true;
			}
		}
		
	}
	
    /**
     * Reset, release and null out in that order; when the field is already null the call does
     * nothing, so both onPause and the completion listener can call it.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
        	mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

	@Override
	public void onPause() {
        super.onPause();
        // Frees the player when the screen leaves the foreground, so the next onResume can start
        // the voice again.
        releaseMediaPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs off the UI thread because MediaPlayer.prepare() is synchronous and blocks until the
		// URI's data is ready.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (mUser != null) {
					if (mUser.isCanPlayVoice()) {
						// A player that still exists, for example after a second onResume before
						// playback ends, prevents a duplicate start.
						if (mMediaPlayer == null && !isFromSearchKeyVC_) {
							String voiceMp3Url = mAppDelegate.settingObject.voiceMp3Url;
							if (!GSNull.isEmpty(voiceMp3Url)) {
								Uri myUri = Uri.parse(mAppDelegate.settingObject.voiceMp3Url);
								try {
									if ((myUri != null) & (getActivity() != null)) {

										mMediaPlayer = new MediaPlayer();
										mMediaPlayer.setDataSource(getActivity(), myUri);
										mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
										mMediaPlayer.prepare();
										mMediaPlayer.start();
										// When playback finishes the player is released, so the
										// voice plays again on the next resume.
										mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mp) {
												releaseMediaPlayer();				
											}
										});
									}

								} catch (IOException e) {
									// Failures are only logged; a player created before the
									// exception stays in the field until onPause releases it.
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}

							}

						} 

					}	
				}
				
			}
		}).start();
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * postion indexes mAppDelegate.dataSourceObject.appInfos. The push-message id opens the
	 * message list and leaves settingObject unchanged. Text, Link, News and Ebook items push a
	 * screen straight away. Any other menu type first loads base data for the item's app id and
	 * pushes once the load succeeds.
	 */
	public void didSelectItemAtIndex(int postion,
			boolean isFromCoverFlow) {
		DLog.Log("didSelectItemAtIndex", "postion="+postion);
		
		ImageDownloader.cancelAllAsyncTask();
		
		// Kept so the previous state can be restored when loading the base data fails
		final GSResponseObject backupCurrentDataSourceObject = mAppDelegate.dataSourceObject;
		final GSAppInfo backupCurrentSettingObject = mAppDelegate.settingObject;
		GSAppInfo settingObject = mAppDelegate.dataSourceObject.appInfos.get(postion);
		
		if ( GSAppInfo.PUSH_MSG_APP_ID.equals(settingObject.appId) ) {
			DLog.Log("PUSH_MSG_APP","didSelect" );
			PushMessageFragment pushMessageFragment = PushMessageFragment.newInstance(PushMessageFragment.ViewType.GCMMessage);
			pushFragment(pushMessageFragment);
		} else {
			// Switched before the switch so that both the pushed screens and the async callbacks
			// read the newly selected item.
			mAppDelegate.settingObject = settingObject;
			
			switch (settingObject.menuType) {
			case Text:
				String content = mAppDelegate.settingObject.textContent;
				pushTextFragmnetWithTextContent(content);

				break;
				
			case Link:
				String linkUrl = mAppDelegate.settingObject.linkUrl;
				pushLinkFragmentWithUrl(linkUrl);
				
				break;
				
			case News: 
				// News screens load from the API that their menu type maps to.
				com.pritatra.qtaiwan.http.GSHTTPClientManager.GSAPIs apiName = settingObject.menuType.api();
				pushMessageFragment(apiName);
				
				break;
				
			case Ebook:
				pushLinkFragmentWithUrl(mAppDelegate.settingObject.ebookUrl);
				
				break;
				
			default:
				// The request completes asynchronously. Unreachable and failure are handled the
				// same way: off the cover flow the backups taken above are put back, while from
				// the cover flow the state is reloaded from storage instead.
				GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(true, new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
					
					@Override
					public void didEndNotReachable() {
						
						if (!isFromCoverFlow) {
							mAppDelegate.settingObject = backupCurrentSettingObject;
							mAppDelegate.dataSourceObject = backupCurrentDataSourceObject;
						} else {
							
							didEndFailureLoadBaseDataOnCoverFlow();
						}

					}
					
					@Override
					public void didEndFailure() {
						if (!isFromCoverFlow) {
							mAppDelegate.settingObject = backupCurrentSettingObject;
							mAppDelegate.dataSourceObject = backupCurrentDataSourceObject;
						} else {
							
							didEndFailureLoadBaseDataOnCoverFlow();
						}
					}
					
					// This request reports only through didBaseDataSuccess, so a plain result JSON
					// is ignored.
					@Override
					public void didResultJsonSuccess(GSResultJson resultJson) {
					}
					
					@Override
					public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {
						DLog.Log("Main SettingObject",
								"dataSources.appinfo.size="
										+ _dataSourceObject.appInfos.size());
						if (_dataSourceObject != null) {
							mAppDelegate.dataSourceObject = _dataSourceObject;
							// Pushes by the menu type of the item selected above, now that its
							// page data is in place.
							pushFragmentWithViewType(mAppDelegate.settingObject.menuType);
						}
					}
				});
				// The request parameters are built from the selected app id.
				resquest.execute(GSBaseDataRequestJson.objectId(settingObject.appId).encodingUrlParamsWithApiType());
				
				break;
			}
		}
	
	}
	
	/**
	 * Queries the setting info for the cover-flow-level id, and only when that is found queries
	 * the page info for the same id. Each non-null result replaces the matching delegate object,
	 * and nothing is pushed or popped.
	 */
	private void didEndFailureLoadBaseDataOnCoverFlow() {
		Integer queryObjectId = mAppDelegate.settingObject.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(true);
		GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppSettingInfo, queryObjectId, new GSResponseObject.QueryObjectCompletion() {
			
			@Override
			public <T> void completion(T queryedObject) {
				if (queryedObject != null) {
					mAppDelegate.settingObject = (GSAppInfo) queryedObject;
					
					GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppPageInfo, queryObjectId, new GSResponseObject.QueryObjectCompletion() {
						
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
	
	/**
	 * The target id depends on how this stack was reached. A normal stack uses the path index at
	 * mNumberOfFragments. A favorite-parent stack either pops plainly or uses the id that leads
	 * toward the cover flow. A search-key stack pops plainly from its first screen, otherwise uses
	 * the search-key first response code or the cover-flow id.
	 */
	@Override
	public void OnNavigationBarLeftItemClick() {
		
		ImageDownloader.cancelAllAsyncTask();
		DLog.Log("OnNavigationBarLeftItemClick(","numberOfFragments="+mNumberOfFragments);
		// Every path that reaches popFragmentWithQueryObjectId overwrites this 0; the paths that
		// do not overwrite it return early after a plain pop.
		Integer queryObjectId = 0;
		
		if (isFromSearchKeyVC() == false) {
			if (isFromFavoriteParent() == false) {
				queryObjectId = mAppDelegate.settingObject.queryIdAtPathIndex(mNumberOfFragments);	
			}
			else {
				boolean isPop = isPopFavoriteParent();
				if (isPop) {
					DLog.Log("isPopFavoriteParent","");	
					// A plain pop leaves settingObject and dataSourceObject as they are.
					popFragment();
					return;
				}
				else {
					boolean isPopToCoverFlow = isFavoriteParentPopToCoverFlow();
					DLog.Log("isPopToCoverFlow=",""+isPopToCoverFlow);
					queryObjectId = mAppDelegate.settingObject.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(isPopToCoverFlow);
				}
			}
		
		} else {
			if (isOnFirstViewControllerOfSearchKeyVC()) {
				popFragment();
				return;
			} else {
				
				if (isPopToFirstViewControllerOfSearchKeyVC()) {
					queryObjectId = IntegerHelper.fromStringValue(GSAppInfo.SearchKeyFirstResponseObjectCode);	
				}
				else {
					boolean isPopToCoverFlow = isFavoriteParentPopToCoverFlow();
					DLog.Log("isPopToCoverFlow=",""+isPopToCoverFlow);
					queryObjectId = mAppDelegate.settingObject.queryIdAtPathIndexFromFavoriteParentWherePopToCoverflow(isPopToCoverFlow);
				}				
			}
			
		}
		
		DLog.Log("OnNavigationBarLeftItemClick(","queryObjectId="+queryObjectId);
		popFragmentWithQueryObjectId(queryObjectId);
	}

    /**
     * Both stored records must be found before the pop happens. If the setting record is found but
     * the page record is missing, settingObject has already changed while the screen stays where
     * it is.
     */
    public void popFragmentWithQueryObjectId(final Integer queryObjectId) {
		GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppSettingInfo, queryObjectId, new GSResponseObject.QueryObjectCompletion() {
			
			@Override
			public <T> void completion(T queryedObject) {
				if (queryedObject != null) {
					GSAppInfo _appinfo = (GSAppInfo) queryedObject;
					DLog.Log("popFragmentWithQueryObjectId.appId=",""+_appinfo.appId);
					
					mAppDelegate.settingObject = (GSAppInfo) queryedObject;
					GSResponseObject.queryWithMode(GSResponseObject.QueryMode.AppPageInfo, queryObjectId, new GSResponseObject.QueryObjectCompletion() {
						
						@Override
						public <T> void completion(T queryedObject) {
							if (queryedObject != null) {
								mAppDelegate.dataSourceObject = (GSResponseObject) queryedObject;
								popFragment();
							}
						}
					});	
				}				
			}
		});
	}
    
	/**
	 * Requires the host activity to be a GSActivity.
	 */
	public void setHiddenAdParentView(boolean hidden) {
		((GSActivity) getActivity()).setHiddenAdParentView(hidden);
	}
	
	public void setHiddenBulletView(boolean hidden) {
		((GSActivity) getActivity()).setHiddenBulletWebView(hidden);
	}
	
	@Override
	public void OnNavigationBarRightItem1Click() {
		super.OnNavigationBarRightItem1Click();
		
		// Stores the item currently shown as a favorite, then confirms with a non-cancelable-style
		// alert (false third argument).
		ormModel.addFovoriteWithAppInfo(mAppDelegate.settingObject);
		showAlert(getResources().getString(R.string.AlertTitle_Attension), getResources().getString(R.string.AlertContent_Favorite), false);
	}
		
	@Override
	public void OnNavigationBarRightItem2Click() {
		// On search-key stacks this button returns to the keyword screen instead of running the
		// parent behaviour.
		if (isFromSearchKeyVC()==false) {
			super.OnNavigationBarRightItem2Click();
		} else {
			popToSearchKeywordFragment();
		}
	}

	@Override
	public void onBackPressed(){
		// The hardware back key follows the same route as the navigation bar's left button.
		OnNavigationBarLeftItemClick();
	}
	
	/**
	 * Kept so that the button callback can tell the exit prompt apart from the bulletin and
	 * favorite alerts.
	 */
	private AlertViewFragment exitAlert;
	@Override
	public void exitApplication() {
		exitAlert = showAlert(getResources().getString(R.string.AlertTitle_Attension), getResources().getString(R.string.AlertMessage_Exit), true);	
		
	}

	@Override
	protected void alertViewClickButtonIndex(int buttonIndex,
			AlertViewFragment alertView) {
		// Only the exit prompt reacts here, and only its positive button exits; button presses on
		// the other alerts are ignored.
		if (alertView == exitAlert) {
			if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
				this.mAppDelegate.exit();
			}
		} 
	}
	
	
}
