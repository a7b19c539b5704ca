/*
 * Shows an HTML string in a WebView, over a downloaded background image when opened from the cover
 * flow. Callers set textContent, coverFlowBackgroundUrl and the inherited flags on the instance
 * before onCreateView runs. Link taps in the page are routed by the WebViewClient: file URLs, tel:
 * and mailto: go out as intents, and other links load in place.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.StringHelper;
import com.pritatra.qtaiwan.http.ImageDownloader;

import java.io.File;

public class TextFragment extends TapBarTopParentFragment {
    
	
	/**
	 * Read only in onCreateView, and only when isFromCoverFlow is true.
	 */
	public String coverFlowBackgroundUrl;
	private ImageView coverFlowBackground;
	private WebView webView;
	/**
	 * Must be set before the view is created; when it is null or empty, the WebView is left blank.
	 */
	public String textContent;
	
 	public TextFragment() {
		super();
	}
 	
	/**
	 * No arguments bundle is used; callers set the public fields directly on the returned
	 * instance.
	 */
	public static TextFragment newInstance() {
	    TextFragment fragment = new TextFragment();
	    
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_text, container,
				false);
		
		coverFlowBackground = (ImageView) rootView.findViewById(R.id.imageView_coverflow_background);
		if ( this.isFromCoverFlow ) {
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(this.coverFlowBackgroundUrl, coverFlowBackground);			
		} 
		
		webView = (WebView) rootView.findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);

		
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);	
        
		
		String mime = "text/html";
		String encoding = "utf-8";
		if (textContent != null && textContent.length() > 0)
		{
			webView.getSettings().setJavaScriptEnabled(true);
			// The string is loaded as UTF-8 HTML with a null base URL, and JavaScript is enabled
			// only when there is content to show.
			webView.loadDataWithBaseURL(null, textContent, mime, encoding, null);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DLog.Log("", "tap link = "+url);
				// File URLs go to an external viewer, using the MIME type derived from the file
				// name; if no app handles it, the tap is still consumed.
				if (StringHelper.isFileTypeUrl(url)) {
					try{
						File targetFile = new File(url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), StringHelper.mimeTypeOfFile(targetFile));
					   try {
						   view.getContext().startActivity(intent);
					   } catch (android.content.ActivityNotFoundException ex) {

					   }
					}catch (ActivityNotFoundException e) {  
					    e.printStackTrace();  
						return super.shouldOverrideUrlLoading(view, url);
					}  

					
				}
				
				else if (url.startsWith("tel:")) {
					Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					// With no dialer (a tablet), the tap is consumed and nothing happens.
					try {
						view.getContext().startActivity(tel);
					} catch (ActivityNotFoundException e) {
					}

				} 
				
				else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					// With no mail app, the tap is consumed and nothing happens.
					try {
						view.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}

				} 
				
				else {
					// Ordinary links go to the default handling and load inside the WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				return true;
			}
				
		});
		
		return rootView;
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		 // Reloads the page each time the fragment pauses, so any page state is reset before the
		 // user returns.
		 if (webView != null) {
	        webView.reload();
	     } 
	}



}
