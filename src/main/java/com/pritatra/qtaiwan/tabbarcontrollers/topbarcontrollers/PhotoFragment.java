/*
 * Shows the data source's entries as a horizontal strip of photo tiles, with optional HTML content
 * in a WebView below. onCreate turns the configured photo size into pixels. onCreateView sizes the
 * strip to that height and adds one tile per entry, each tagged with its position. If
 * photoContentText is non-empty it is loaded into the WebView. A tap reads the tag back to pick
 * the same entry's photoImageUrl and pushes a LinkFragment, so both the tiles and the click
 * handler rely on mAppDelegate.dataSourceObject.appInfos staying the same.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.manager.GSAppInfo;

public class PhotoFragment extends TapBarTopParentFragment {
    
    private WebView webView;
    private View scrollParentView;
    private LinearLayout scrollContentView;
    private HorizontalScrollView scrollView;
    /**
     * photo Size
     */
    private ListFragment.FrameSize photoViewSize;
    public static PhotoFragment newInstance() {
        PhotoFragment fragment = new PhotoFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast truncates after multiplying by density, so a width of 200 at 1.5 becomes 300
        // pixels.
        photoViewSize = new ListFragment.FrameSize((int) (mAppDelegate.settingObject.photoWidth*mAppDelegate.mScaledDensity),
                (int) (mAppDelegate.settingObject.photoHeight*mAppDelegate.mScaledDensity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_photo, container,
                false);
        scrollParentView = rootView.findViewById(R.id.horizontalScrollView_parentView);
        scrollView = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView);
        scrollContentView = (LinearLayout)rootView.findViewById(R.id.scrollView_contentView);
        
        webView = (WebView)rootView.findViewById(R.id.webView_photoFragment);
        webView.setBackgroundColor(Color.TRANSPARENT); // 等价于 transparent 来复写白色WebView背景
        //ScrollView调整高度
        scrollParentView.getLayoutParams().height = photoViewSize.height;
        // Counts along with the loop, so each tile's tag equals its index in appInfos.
        int viewTag = 0;
        for(GSAppInfo appInfo:mAppDelegate.dataSourceObject.appInfos)
        {
        	
        	// isFromCoverFlow is passed as false, so the last tile gets no centring right margin
        	// here.
        	PhotoScrollViewCell cell = new PhotoScrollViewCell(getActivity(),  appInfo,photoViewSize,viewTag,mAppDelegate.dataSourceObject.appInfos.size(),false);
        	cell.setOnClickListener(photoCellOnClickListener);
        	scrollContentView.addView(cell);
        	viewTag++;
        }
        
        String contentTxt = mAppDelegate.settingObject.photoContentText;
        String mimeType = "text/html";
        String encoding = "utf-8";
        // Null or empty content skips loading, and JavaScript is enabled only when content is
        // loaded.
        if(contentTxt != null && contentTxt.length() > 0){
        	webView.getSettings().setJavaScriptEnabled(true);
        	webView.loadDataWithBaseURL(null, contentTxt, mimeType, encoding, null);
        }
        
        return rootView;
    }
    
    private View.OnClickListener photoCellOnClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DLog.Log("click=", "viewTag="+v.getTag());
			// The tag is the Integer index set by the tile's constructor, unboxed here to index
			// the same list.
			int viewTag = (Integer)v.getTag();
			LinkFragment linkFragment = LinkFragment.newInstance();
            linkFragment.isFromPreviewPhoto = true;
            // The preview opens photoImageUrl, while the tile itself displays iconImageUrl.
            linkFragment.linkUrl = mAppDelegate.dataSourceObject.appInfos.get(viewTag).photoImageUrl;
            pushFragment(linkFragment);
		}
	};
	
    @Override
    public void onResume()
    {
        super.onResume();

    }

    public static class PhotoScrollViewCell extends LinearLayout
    {
        private View mContentView;
        
        private ImageView imageView;
        public PhotoScrollViewCell(Context context, GSAppInfo appInfo, ListFragment.FrameSize viewSize,int index,int count,boolean isFromCoverFlow)
        {

            super(context);
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            mContentView = li.inflate(R.layout.photoscrollview_cell, this, true);
            
            // Each tile has a fixed pixel size with a 20-pixel gap on its right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewSize.width,viewSize.height);
            lp.rightMargin = 20;
            
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenPoint = new Point();
            display.getSize(screenPoint);
            int screenWidth = screenPoint.x;
            // The first tile's left margin centres it on screen; a screen 1080 wide with 600-wide
            // tiles gives 240.
            if(index == 0){
                lp.leftMargin = (screenWidth-viewSize.width)/2;
            }
            // The matching right margin goes on the last tile only in cover flow mode, so that the
            // last tile can also scroll to the centre.
            if(isFromCoverFlow && index == count-1){
            	lp.rightMargin = (screenWidth-viewSize.width)/2;
            }
            mContentView.setLayoutParams(lp);
            
            imageView = (ImageView)mContentView.findViewById(R.id.imageView_photoScrollCell);
            // download
            new ImageDownloader().download(appInfo.iconImageUrl, imageView);
            
            imageView.getLayoutParams().width = viewSize.width;
            imageView.getLayoutParams().height = viewSize.height;
            //设置Tag
            this.setTag(index);
        }
    }

    
}
