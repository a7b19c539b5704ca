/*
 * Provides one shared search-bar fragment that passes a typed keyword to a SearchBarDelegate and
 * handles leaving the search screen. Callers get it through initWithDelegate or getInstance, and
 * both lazily create the single static instance, so the same fragment and its views are reused
 * across searches. onCreateView wires the text field's search action, back key and focus
 * listeners. popAction is the common exit path for the left button and the back key: it restores
 * the app delegate's backed-up setting and data source objects, then pops the fragment.
 */
package com.pritatra.qtaiwan.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class SearchNavigationBar extends GSFragment{

    /**
     * Shared by all callers, so a new delegate replaces the previous one instead of being added
     * alongside it.
     */
    private static SearchNavigationBar instance = null;
    private View mNavigationBar;
    private GSImageButton mLeftItemButton;

    public EditText mSearchBar;
    public interface SearchBarDelegate {
        void didClickSearchWithKeyword(String keyword);
    }
    private SearchBarDelegate mDelegate;

    /**
     * Reuses the shared instance, swaps in the delegate and clears any previous keyword. The text
     * can only be cleared after onCreateView has run, because mSearchBar is null before then.
     */
    public static <T extends  SearchBarDelegate> SearchNavigationBar initWithDelegate(T delegate) {
        if(instance == null ) {
            instance = new SearchNavigationBar();
        }
        instance.setDelegate(delegate);

        if (instance.mSearchBar != null)
            instance.mSearchBar.setText("");
        return instance;
    }

    public static SearchNavigationBar getInstance() {
        if(instance == null ) {
            instance = new SearchNavigationBar();
        }
        return instance;
    }

    public <T extends SearchBarDelegate> void setDelegate(T delegate) {
        mDelegate = delegate;
    }

    public SearchNavigationBar() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_navigation_bar, container, false);
        // An empty click listener still makes the root view clickable, so taps on the bar are
        // consumed here and do not reach views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mNavigationBar = rootView.findViewById(R.id.search_navigationbar);
        mSearchBar = (EditText) rootView.findViewById(R.id.searchbar);
        mLeftItemButton = (GSImageButton) rootView.findViewById(R.id.imageButton_navigationbar_leftitem);
        mLeftItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAction();

            }
        });

        // With a custom layout, bitmaps from the app's custom settings replace the left button
        // image and the bar background.
        boolean isUseCustomLayout = mAppDelegate.mCustomSettingObject.isUseCustomLayout;
        if (isUseCustomLayout) {
            mLeftItemButton.setImageBitmap(mAppDelegate.mCustomSettingObject.navigationBar.leftItem);
            // View.setBackground exists only from API 16, so older devices use a bundled drawable
            // instead of the custom bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNavigationBar.setBackground(new BitmapDrawable(getResources(), mAppDelegate.mCustomSettingObject.navigationBar.backroundImage));
            } else {
                mNavigationBar.setBackgroundResource(R.drawable.tabbar_background);
            }
        }

        mSearchBar.setOnEditorActionListener(onEditorSearchActionListener);
        mSearchBar.setOnKeyListener(mOnKeyListener);
        // Keeps the soft keyboard in step with focus: gaining focus shows it and losing focus
        // hides it.
        mSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard((EditText)v);
                else
                    showKeyboard((EditText)v);
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus here fires the focus listener, so the keyboard opens each time the
        // fragment resumes.
        if (mSearchBar != null)
            mSearchBar.requestFocus();
    }

    /**
     * The order matters here. The backup objects are copied back before they are nulled, and only
     * then is the fragment popped, so the previous screen sees the restored setting and data
     * source.
     */
    private void popAction() {
        mSearchBar.setText("");

        removeSearchBarOnNavigation();
        vibrate();

        mAppDelegate.settingObject = mAppDelegate.backSettingObject;
        mAppDelegate.dataSourceObject = mAppDelegate.backDataSourceObject;
        mAppDelegate.backSettingObject = null;
        mAppDelegate.backDataSourceObject = null;

        popFragment();

    }

    /**
     * Text search
     */
    private TextView.OnEditorActionListener onEditorSearchActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the IME search action is consumed. An empty field still consumes it but does
            // not call the delegate.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mDelegate != null && v.getText().length() > 0) {
                    mDelegate.didClickSearchWithKeyword(v.getText().toString());
                }
                handled = true;
            }
            return handled;
        }
    };

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Both the down and up events of the back key are consumed, but popAction runs only on
            // the up event, so one press pops once.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if(event.getAction() == KeyEvent.ACTION_UP)
                    popAction();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the view may never have been created, in which case there is nothing to
        // clear or hide.
        if (mSearchBar != null) {
            removeSearchBarOnNavigation();
            mSearchBar.setText("");
            hideKeyboard(mSearchBar);
        }

    }


}
