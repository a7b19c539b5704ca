/*
 * Lazily created singleton that wraps one private SharedPreferences file. It stores cookies keyed
 * by domain and a language setting as an int. The fields are set up when the instance is built, so
 * GSAppDelegate.sharedApplication must already return a usable context by then.
 */
package com.pritatra.qtaiwan.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritatra.qtaiwan.GSAppDelegate;

public class PreferenceManager 
{
	static final String SETTING_PREFERENCE_KEY = "SETTING_PREFERENCE_KEY";
	static PreferenceManager sInstance = null;
	GSAppDelegate mDelegate = GSAppDelegate.sharedApplication();
	SharedPreferences mPreference = mDelegate.getSharedPreferences(SETTING_PREFERENCE_KEY, Context.MODE_PRIVATE);
	/**
	 * A single editor is shared by all setters; each setter commits synchronously and returns the
	 * result of commit.
	 */
	SharedPreferences.Editor mEditor = mPreference.edit();
	
	private static final String KEY_LANG_SETTING = "KEY_LANG_SETTING";

	
	/**
	 * 單例
	 */
	public static PreferenceManager sharedManager()
	{
		if(sInstance == null)
		{
			sInstance = new PreferenceManager();
		}
		return sInstance;
	}
	
	PreferenceManager()
	{
		
	}
	
	/**
	 * 設定cookie
	 */
	public boolean setCookieWithDomain(String domain, String cookie)
	{
		mEditor.putString(domain, cookie);
		boolean isFinish = mEditor.commit();
		return isFinish;
	}
	
	public String getCookieWithDomain(String domain)
	{
		// Returns "" when no cookie was stored for the domain.
		return mPreference.getString(domain, ""); 
	}
	public boolean setLanguageSetting(int type) {
		mEditor.putInt(KEY_LANG_SETTING, type);
		boolean isFinish = mEditor.commit();
		return isFinish;
	}
	
	public int getLanguageSetting(){
		// Returns 0 when no language was ever saved.
		return mPreference.getInt(KEY_LANG_SETTING, 0);
	}
}
