/*
 * Shows one push or news message as HTML in a WebView and lets the user share it by mail or
 * through LINE, or delete it. newInstance packs the message fields into the argument Bundle and
 * sets the list fragment as target. onCreate unpacks the fields and starts one download per image
 * URL; each successful bitmap is written to the cache dir for mail attachments, and the first one
 * also to the external cache dir for LINE image sharing. onCreateView builds textContent, which
 * the mailer reuses. Sharing only sees images whose downloads have already finished. Delete
 * removes the database row, tells the target through the delegate and pops this fragment.
 */
package com.pritatra.qtaiwan.tabbarcontrollers;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.BitmapHelper;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.StringHelper;
import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the share dialog's delegate so the dialog's mail, LINE and dismiss buttons call back
 * into this fragment.
 */
public class PushMessageDetailFragment extends GSFragment implements ShareMessageDialogFragment.ShowMessageDialogFragmentDelegate{

    // Delegate
    public interface PushMessageDetailFragmentDelegate {
        // Delete Message
        public void didDeleteMessageTouchUpInside();
    };

    // Parameter
    static final String KEY_MESSAGE_ID        = "KEY_MESSAGE_ID";
    static final String KEY_MESSAGE_TITLE     = "KEY_MESSAGE_TITLE";
    static final String KEY_MESSAGE_SUBTITLE  = "KEY_MESSAGE_SUBTITLE";
    static final String KEY_MESSAGE_DESCRIPTION = "KEY_MESSAGE_DESCRIPTION";
    static final String KEY_MESSAGE_IMAGEURL    = "KEY_MESSAGE_IMAGEURL";
    static final String KEY_MESSAGE_DATE        = "KEY_MESSAGE_DATE";
    /**
     * onCreate iterates the list under this key without a null check, so newInstance must get a
     * list, which may be empty.
     */
    static final String KEY_NEWS_IMAGEURLS     = "KEY_NEWS_IMAGEURLS";

    // Content

    Integer         mMessageId           = 0;
    String          mTitle               = "";
    String          mSubTitle            = "";
    String          mDescription         = "";
    String          mImageUrl            = "";
    String          mDateString          = "";
    List<String>    mNewsImageUrls;
    /**
     * Chooses which HTML layout onCreateView builds and whether the delete button is shown.
     */
    PushMessageFragment.ViewType mViewType;

    // UI
    private View            mDeleteParentLayout;
    private ImageButton     mDeleteButton;
    private WebView         mWebView;

    // Data
    private ShareMessageDialogFragment mDialogFragment;
    /**
     * Grows by one file per successful download, in the order the callbacks arrive;
     * appendImageUrisWithIntent turns each file into a mail attachment.
     */
    List<File>      cacheImageFiles  = new ArrayList<>();       // news Images cache for mail app attachment
    /**
     * Stays null until the first successful download; sharedByLine treats null as "no image" and
     * shows an alert.
     */
    String          lineShareImagePath  = null;    // Line share by image
    /**
     * Built in onCreateView and read only by presentMailer; LINE text sharing builds its own
     * string in contentEncode.
     */
    private String  textContent;     // Mail & Line share text

    // Delegate
    private PushMessageDetailFragmentDelegate mDelegate;

    // =======
    // Actions
    // =======
    private static Bundle newArguments(PushMessageFragment.ViewType viewType,
                                       Integer messageId,
                                       String title,
                                       String subTitle,
                                       String description,
                                       String imageUrl,
                                       String date,
                                       ArrayList<String> imageUrls){

        // Holds every field the detail screen needs, so onCreate can rebuild the state from
        // arguments alone.
        Bundle args = new Bundle();

        // Stored under the list fragment's key, so both classes read the view type with the same
        // constant.
        args.putSerializable(PushMessageFragment.KEY_MESSAGE_VIEWTYPE, viewType);
        // putInt unboxes messageId, so a null Integer would throw NullPointerException here.
        args.putInt      (KEY_MESSAGE_ID, messageId);
        args.putString   (KEY_MESSAGE_TITLE, title);
        args.putString   (KEY_MESSAGE_SUBTITLE, subTitle);
        args.putString   (KEY_MESSAGE_DESCRIPTION, description);
        args.putString   (KEY_MESSAGE_IMAGEURL, imageUrl);
        args.putString   (KEY_MESSAGE_DATE, date);
        args.putStringArrayList(KEY_NEWS_IMAGEURLS, imageUrls);

        return args;
    }

    /**
     * The type bound makes the target both a Fragment and a PushMessageDetailFragmentDelegate, so
     * the instanceof check in onCreate succeeds for targets passed in here.
     */
    public static <T extends Fragment & PushMessageDetailFragmentDelegate> PushMessageDetailFragment
    newInstance(T targetFragment,
                PushMessageFragment.ViewType viewType,
                Integer messageId,
                String title,
                String subTitle,
                String description,
                String imageUrl,
                String date,
                ArrayList<String> imageUrls) {

        // Create Fragment
        PushMessageDetailFragment fragment = new PushMessageDetailFragment();

        // Set Arguments
        fragment.setArguments(
                newArguments(viewType, messageId, title, subTitle, description, imageUrl, date, imageUrls));

        // Set Target fragment
        fragment.setTargetFragment(targetFragment, 0);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle Data
        mViewType = (PushMessageFragment.ViewType) getArguments().getSerializable(PushMessageFragment.KEY_MESSAGE_VIEWTYPE);
        // getInt returns 0 when the key is absent.
        mMessageId      = getArguments().getInt      (KEY_MESSAGE_ID);
        mTitle          = getArguments().getString   (KEY_MESSAGE_TITLE);
        mSubTitle       = getArguments().getString   (KEY_MESSAGE_SUBTITLE);
        mDescription    = getArguments().getString   (KEY_MESSAGE_DESCRIPTION);
        mImageUrl       = getArguments().getString   (KEY_MESSAGE_IMAGEURL);
        mDateString     = getArguments().getString   (KEY_MESSAGE_DATE);
        mNewsImageUrls  = getArguments().getStringArrayList  (KEY_NEWS_IMAGEURLS);

        // Delegate
        if(getTargetFragment() instanceof PushMessageDetailFragmentDelegate){
            // Without a delegate the delete listener never calls OrmModel, so the delete button
            // does nothing.
            mDelegate = (PushMessageDetailFragmentDelegate) getTargetFragment();
        }

        // Starts one ImageDownloader per URL; with an empty list nothing downloads, so mail has no
        // attachments and LINE image share shows the no-image alert.
        for (String imageUrl : mNewsImageUrls){

            // Store bitmap from download as cache
            ImageDownloader downloader = new ImageDownloader();
            downloader.downloadWithUrl(imageUrl, new ImageDownloader.BitmapDownloaderTask.BitmapDownloaderTaskDelegate() {
                @Override
                public void didEndFinishDownload(Bitmap bitmap) {

                    try{

                        // Cache Dir
                        File cacheFile = BitmapHelper.createFileWithBitmap(getActivity().getCacheDir(),bitmap);
                        cacheImageFiles.add(cacheFile);

                        // Line Share with External Dir
                        if (lineShareImagePath == null) {
                            File lineFile = BitmapHelper.createFileWithBitmap(getActivity().getExternalCacheDir(), bitmap);
                            lineShareImagePath = lineFile.getPath();
                        }

                    }
                    catch(NullPointerException e){
                    }
                }

                // A failed download is ignored and simply adds no file.
                @Override
                public void didEndFailureDownload() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Clearing drops only the in-memory references; the cached files written in onCreate are
        // not removed here.
        super.onDestroy();

        // Clear for share function
        if(!GSNull.isEmpty(cacheImageFiles)){
            cacheImageFiles.clear();
        }

        if(lineShareImagePath != null){
            lineShareImagePath = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pushmessagedetail, container, false);

        // Delete Parent Layout
        mDeleteParentLayout = rootView.findViewById(R.id.imageButton_delete_parentLayout);

        // Binding
        mWebView = (WebView) rootView.findViewById(R.id.webView_message);
        // Built-in zoom lets the user pinch-zoom the rendered message.
        mWebView.getSettings().setBuiltInZoomControls(true);

        String mimeType = "text/html";
        String encoding = "utf-8";

        // GCM messages show delete and run the description through linkfyHTMLString; news messages
        // hide delete and append the description as raw HTML. Any other view type leaves
        // textContent null, so the WebView loads nothing.
        if(mViewType == PushMessageFragment.ViewType.GCMMessage) {

            mDeleteParentLayout.setVisibility(View.VISIBLE);
            // Concatenates date, image, title, subtitle and description in that order into one
            // HTML string.
            textContent = StringHelper.horizontalHTMLString(mDateString) +
                    StringHelper.imageWithUrlHTMLString(mImageUrl) +
                    StringHelper.horizontalTitleHTMLString(mTitle) +
                    StringHelper.horizontalHTMLString(mSubTitle) +
                    StringHelper.linkfyHTMLString(mDescription);

        }else if (mViewType == PushMessageFragment.ViewType.NewsMessage) {

            mDeleteParentLayout.setVisibility(View.GONE);
            textContent = StringHelper.horizontalHTMLString(mDateString) +
                    StringHelper.imageWithUrlHTMLString(mImageUrl) +
                    StringHelper.horizontalTitleHTMLString(mTitle) +
                    StringHelper.horizontalHTMLString(mSubTitle) +
                    mDescription;
        }

        // Log
        DLog.Log("HTMLSTRING"," " + textContent);

        // Set Content
        if(textContent != null && textContent.length() > 0){

            // JavaScript is enabled only when there is content to load.
            mWebView.getSettings().setJavaScriptEnabled(true);
            // A null base URL makes WebView use about:blank as the page origin.
            mWebView.loadDataWithBaseURL(null, textContent, mimeType, encoding, null);

        }

        // Delete Button
        mDeleteButton = (ImageButton)rootView.findViewById(R.id.imageButton_delete);
        // The shared listener checks the clicked view against mDeleteButton before acting.
        mDeleteButton.setOnClickListener(deleteButtonTouchupInside);

        return rootView;
    }


    // ================
    // Navigation Click
    // ================

    @Override
    public void OnNavigationBarLeftItemClick() {
        popFragment();
    }

    @Override
    public void onBackPressed() {

        // The back key behaves the same as the navigation bar's left item and pops this fragment.
        this.OnNavigationBarLeftItemClick();
    }

    @Override
    public void OnNavigationBarRightItem2Click() {
        // Passes this as delegate so the dialog's button clicks arrive in the didClick methods
        // below; mDialogFragment is assigned only here.
        mDialogFragment = ShareMessageDialogFragment.newDialogFragment(this);
        mDialogFragment.show(getFragmentManager(), "MESSAGE");
    }

    // =============
    // Share Message
    // =============

    @Override
    public void didClickMailButton() {
        presentMailer();
    }

    @Override
    public void didClickLineImageButton() {
        sharedByLine(false);
    }

    @Override
    public void didClickLineTextButton() {
        sharedByLine(true);
    }

    @Override
    public void didClickDismissButton() {
        // Relies on mDialogFragment having been set when OnNavigationBarRightItem2Click opened the
        // dialog.
        mDialogFragment.dismiss();
    }

    // -------
    // Mail
    // -------

    private void presentMailer() {

        // Starts as a single ACTION_SEND; appendImageUrisWithIntent may switch it to
        // ACTION_SEND_MULTIPLE.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("message/rfc822");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);

        // 設定HTML內容
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(textContent));

        // 設定圖片本文

        appendImageUrisWithIntent(shareIntent);

        try {

            // The chooser lists matching apps; if none can handle it, the catch shows an alert
            // instead of crashing.
            startActivity(Intent.createChooser(shareIntent, "請選擇Mail程式..."));

        }catch (ActivityNotFoundException e){
            showAlert("","無法開啟Mail程式",false);
        }
    }

    /**
     * Each cache file becomes a content URI through FileProvider; the authority must match a
     * provider declared in the manifest, or getUriForFile throws.
     */
    private void appendImageUrisWithIntent(Intent shareIntent){

        ArrayList<Uri> imageUris = new ArrayList<>();

        for(File cacheFile : cacheImageFiles){

            String authority = getActivity().getPackageName() + ".sharemessage";
            Uri uri = FileProvider.getUriForFile(getActivity(),authority,cacheFile);
            imageUris.add(uri);
        }

        if(!GSNull.isEmpty(cacheImageFiles)){

            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    // ------
    // LINE
    // -------
    private void sharedByLine(boolean isShareText) {

        // isShareText true sends encoded title, subtitle and description; false sends the cached
        // external image path. Any exception, including no app handling the line: scheme, ends in
        // the alert in the catch.
        try {
            // Image share needs a cached image
            if(!isShareText && lineShareImagePath == null) {
                // Shown when no download has succeeded before the user chose image sharing.
                showAlert("", "此封訊息無圖片", false);
            }
            else {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // Share Text or Image
                Uri uri = isShareText
                        ? Uri.parse("line://msg/text/"  +  contentEncode(true))                           // msg/text/{message}
                        : Uri.parse("line://msg/image"  + lineShareImagePath);                            // msg/image/{image path}

                intent.setData(uri);
                // ACTION_VIEW on a line: URI opens whichever app handles that scheme;
                // ActivityNotFoundException is caught by the generic handler.
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showAlert("","無法開啟Line程式",false);
        }
    }
    // Format Content
    private String contentEncode(boolean encode) {

        // Joins non-empty title and subtitle, each followed by a newline, then the escaped
        // description, and URL-encodes the result when encode is true. For example, title "A B",
        // subtitle "C" and empty description give "A B\nC\n", encoded as "A+B%0AC%0A". Any
        // exception returns "".
        String content = "";

        try {

            if(!GSNull.isEmpty(mTitle))
                content += mTitle + "\n";
            if(!GSNull.isEmpty(mSubTitle))
                content += mSubTitle + "\n";
            if(!GSNull.isEmpty(mDescription))
                content +=  StringHelper.escapeHtmlString(mDescription) ;

            if(encode)
                content = URLEncoder.encode(content, "utf-8");
        }
        catch (Exception e){
            e.printStackTrace();
            content = "";
        }

        return content;
    }

    // =============
    // Delete Button
    // =============
    // Delete Message
    private View.OnClickListener deleteButtonTouchupInside =
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Guards against the listener being attached to another view.
                    if(v == mDeleteButton){

                        // Short-circuit order: with no delegate, nothing is deleted; the id comes
                        // from the arguments, and the callback and pop run only when OrmModel
                        // reports a successful delete.
                        if(mDelegate != null && OrmModel.deletePushMessageWhereId(getArguments().getInt(KEY_MESSAGE_ID))){

                            // The list reloads from the database before this fragment is popped.
                            mDelegate.didDeleteMessageTouchUpInside();
                            popFragment();
                        }
                    }
                }
            };
}
