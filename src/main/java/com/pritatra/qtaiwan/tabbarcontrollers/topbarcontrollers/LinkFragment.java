/*
 * Shows the page at linkUrl in a JavaScript-enabled WebView and, when opened from the cover flow,
 * downloads a background image into the layout. Before loading, it restores a cookie stored in
 * PreferenceManager for the URL's domain, and after each finished page it saves that domain's
 * cookies back, so sessions carry over between visits. File, tel: and mailto: links are handed to
 * other apps instead of loading in the view. An SSL error is held until the user answers an alert,
 * and alertViewClickButtonIndex then proceeds or cancels and leaves the screen.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.StringHelper;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.manager.PreferenceManager;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.io.File;

/**
 * A simple {@link android.app.Fragment} subclass.
 * Use the {@link LinkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LinkFragment extends TapBarTopParentFragment {
    private final static String YOUTUBE = "www.youtube.com";
    /**
     * Must be set before the view is created; it is UTF-8 decoded both for the cookie domain
     * lookup and for loadUrl.
     */
    public String linkUrl;
    private WebView webView;
    private GSFragment.AlertViewFragment mAlertView;
    /**
     * Handler of the latest SSL error, held until the user answers the alert; cleared when leaving
     * the screen.
     */
    private SslErrorHandler mSslErrorHandler;
    /**
     * Read only when isFromCoverFlow is true.
     */
    public String coverFlowBackgroundUrl;
    private ImageView coverFlowBackground;

    /**
     * When true, leaving pops this fragment instead of running the parent's left-button handling.
     */
    public boolean isFromPreviewPhoto;

    public static LinkFragment newInstance() {
        LinkFragment fragment = new LinkFragment();

        return fragment;
    }

    public LinkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_link, container, false);
        coverFlowBackground = (ImageView) rootView.findViewById(R.id.imageView_coverflow_background);
        if (isFromCoverFlow) {
            ImageDownloader downloader = new ImageDownloader();
            downloader.download(coverFlowBackgroundUrl, coverFlowBackground);
        }
        webView = (WebView) rootView.findViewById(R.id.webView_link);

        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setBuiltInZoomControls(true);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);

        // Before Lollipop, cookies go through CookieSyncManager, which must be created before use;
        // from Lollipop on, CookieManager persists cookies itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().startSync();
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookieManager != null) {
            // restore the cookie saved for this domain
            String domain = StringHelper.getDomain(StringHelper.UTF8Decode(linkUrl));
            // With no domain, no cookie is restored and the page loads without one.
            if (domain != null) {
                String cookie = PreferenceManager.sharedManager().getCookieWithDomain(domain);
                cookieManager.setCookie(domain, cookie);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
        DLog.Log("LinkUrl=", linkUrl + "");
        DLog.Log("LinkUrl=", StringHelper.UTF8Decode(linkUrl) + "");

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After every finished page, that page's domain cookies are stored per domain, so
                // the next LinkFragment for the same domain restores them in onCreateView; here
                // the raw url is used, not a decoded one.
                CookieManager cookieManager = CookieManager.getInstance();
                //set cookie
                String domain = StringHelper.getDomain(url);
                if (cookieManager != null && domain != null) {
                    String cookie = cookieManager.getCookie(domain);
                    PreferenceManager.sharedManager().setCookieWithDomain(domain, cookie);
                }
                webView.invalidate();
            }

            @Override
            //判断點擊的網址是否是特定的，進行新Intent，反之不做任何事回傳false
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL; the super call returns
                // false, so the WebView loads it itself.
                boolean ret = true;

                DLog.Log("", "tap link = " + url);
                // Links recognised as files go to another app as ACTION_VIEW with a MIME type
                // worked out from the file.
                if (StringHelper.isFileTypeUrl(url)) {
                    try {
                        File targetFile = new File(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String mimeType = StringHelper.mimeTypeOfFile(targetFile);
                        intent.setDataAndType(Uri.parse(url), mimeType);

                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app can open this file; the link stays handled
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }
                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no dialer on this device; the link stays handled
                    }
                } else if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with a mailto URI opens a mail composer addressed from the
                    // URI.
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no mail app on this device; the link stays handled
                    }
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }

                return ret;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // ask the user whether to continue; the answer arrives in alertViewClickButtonIndex
                if (error != null) {
                    // The handler is stored even when no alert is shown, so an answer applies to
                    // the most recent error; an error while the alert is open or the fragment is
                    // hidden shows no new alert.
                    mSslErrorHandler = handler;
                    if (isVisible() && mAlertView == null) {

                        mAlertView = showAlert("",
                                "未取得該網頁認證，是否仍讀取？\n\n注意：取消後，該網頁將不再次進行讀取。", true);

                    }
                }
            }
        });
        // Loads the decoded URL, the same form used for the cookie domain above.
        webView.loadUrl(StringHelper.UTF8Decode(linkUrl));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void OnNavigationBarLeftItemClick() {
        // Cleared first so that an alert answer arriving after leaving neither proceeds nor
        // cancels.
        mSslErrorHandler = null;
        if (!isFromPreviewPhoto) {
            super.OnNavigationBarLeftItemClick();
        } else {
            popFragment();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void alertViewClickButtonIndex(int buttonIndex, GSFragment.AlertViewFragment alertView) {
        // The positive button lets the page load despite the SSL error; any other button cancels
        // the load and leaves the screen, which also clears the stored handler.
        switch (buttonIndex) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mSslErrorHandler != null) {
                    mSslErrorHandler.proceed();
                }
                break;
            default:
                if (mSslErrorHandler != null) {
                    mSslErrorHandler.cancel();
                }
                OnNavigationBarLeftItemClick();
                break;
        }
    }
}
