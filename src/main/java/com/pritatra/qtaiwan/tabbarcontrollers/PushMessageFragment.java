/*
 * Lists either local push messages or news items in a GSListView, picking the data source,
 * navigation title and long-press behaviour from the ViewType in its arguments. GCM mode loads
 * PushMessage rows through ormModel; News mode reads the public newsDatas, which must be set
 * before the list asks for rows. Tapping a row copies its fields into
 * PushMessageDetailFragment.newInstance and pushes the detail, which calls
 * didDeleteMessageTouchUpInside after a delete so the list reloads. In GCM mode a long press
 * records the row position and asks for confirmation; the alert callback deletes that message and
 * reloads.
 */
package com.pritatra.qtaiwan.tabbarcontrollers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.DateHelper;
import com.pritatra.qtaiwan.common.GSIndexPath;
import com.pritatra.qtaiwan.common.GSListView;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.IntegerHelper;
import com.pritatra.qtaiwan.coredata.PushMessage;
import com.pritatra.qtaiwan.http.json.GSNewsResultJson;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.ArrayList;
import java.util.List;

public class PushMessageFragment extends GSFragment
        implements GSListView.GSListViewDataSource,
                   GSListView.GSListViewDelegate,
                   PushMessageDetailFragment.PushMessageDetailFragmentDelegate{

    /**
     * A single block means listViewNumberOfRows sums only one block and the view type count is 1.
     */
    private enum ListViewBlock {
        Normal
    }

    /**
     * Passed in arguments to both this list and the detail fragment, where it selects the data
     * source and the HTML layout.
     */
    public enum ViewType {
        GCMMessage,
        NewsMessage
    }

    
    // =============
    // Cell Item
    // =============

    static class SimpleTableViewCell extends FrameLayout {

        // Content
        private View mContentView;

        // UI
        public TextView         titleLabel;
        /**
         * Public so listViewItemViewForRow can set the text directly on reused cells.
         */
        public TextView         timeLabel;

        /**
         * Inflating with attachToRoot true adds the layout into this FrameLayout, and inflate then
         * returns this cell itself as mContentView.
         */
        public SimpleTableViewCell(Context context) {
            super(context);

            // Inflate
            mContentView = ((LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_tableview_cell, this, true);

            // Binding
            titleLabel = (TextView)mContentView.findViewById(R.id.textView_titleLabel);
            timeLabel  = (TextView)mContentView.findViewById(R.id.textView_time);
        }
    }

    // =================
    // Parameter
    // =================
    public static final String KEY_MESSAGE_VIEWTYPE = "KEY_MESSAGE_VIEWTYPE";

    // ================
    // Content
    // ================
    public ViewType mViewType;
    /**
     * In GCM mode it is loaded from the database and its order matches the row positions, so a row
     * index can be used directly to find the message to delete.
     */
    private List<PushMessage> messages;
    /**
     * Public and never set in this class; News mode reads it for the row count, the cells and the
     * detail data.
     */
    public GSNewsResultJson newsDatas;

    // ========
    // UI
    // ========
    private GSListView mListView;

    // ========
    // Data
    // ========
    private boolean isLongClicking;
    /**
     * -1 means no row is pending deletion; set by the context menu hook and reset after every
     * alert answer.
     */
    private int  selectedIndex  = -1;

    // =================
    // Newinstance
    // =================
    public static PushMessageFragment newInstance(ViewType viewType) {

        PushMessageFragment pushMessageFragment = new PushMessageFragment();

        // Put parameter
        Bundle args = new Bundle();

        // View Type
        args.putSerializable(KEY_MESSAGE_VIEWTYPE,viewType);

        pushMessageFragment.setArguments(args);

        return pushMessageFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Bundle holds the Serializable enum put there by newInstance.
        mViewType = (ViewType)getArguments().getSerializable(KEY_MESSAGE_VIEWTYPE);

        // Data Data Source
        if(ViewType.GCMMessage == mViewType){
            // Get application push messages
            messages = new ArrayList<>();
            // The empty list is replaced at once by the database result; News mode leaves messages
            // unset.
            messages = ormModel.getPushMessages();

        }else if (ViewType.NewsMessage == mViewType){
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_push_message, container, false);

        // Binding
        mListView = (GSListView)rootView.findViewById(R.id.listView);
        mListView.setDataSource(this);
        mListView.setDelegate(this);
        // Long-clickable together with registerForContextMenu below gives GCM rows a long-press
        // delete.
        mListView.setLongClickable(true);

        // Long Click
        isLongClicking = false;

        // Only GCM mode registers the context menu, so news rows cannot be deleted by long press.
        if(ViewType.GCMMessage == mViewType){

            // Long click - delete item
            registerForContextMenu(mListView);

            // Set navigation title
            setNavigationTitleText(getResources().getString(R.string.PushMessageFragment_Title));

        }else if (ViewType.NewsMessage == mViewType){

            // Set navigation title
            setNavigationTitleText(mAppDelegate.settingObject.getNavigationTitleText());
        }

        return rootView;
    }


    // ===================
    // Long Click - ContextMenu
    // ====================
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Used here only to capture the long-pressed row; the confirmation alert acts as the
        // actual menu.
        super.onCreateContextMenu(menu, v, menuInfo);

        // While true, listViewDidSelectRow ignores taps, so a long press does not also open the
        // detail.
        isLongClicking = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The ListView position, used later as an index into messages.
        selectedIndex = info.position;        // Store currently selected position
        DLog.Log("position=", "" + selectedIndex);

        // Ask user delete or not then delete item
        showAlert(getResources().getString(R.string.AlertTitle_Attension),
                getResources().getString(R.string.AlertContent_PushMessage_Delete), true);
    }

    // Update database and reload UI after alert sheet event
    @Override
    protected void alertViewClickButtonIndex(int buttonIndex, GSFragment.AlertViewFragment alertView) {

        // Any button clears the long-click state so normal taps work again.
        isLongClicking = false;

        // Only the positive button deletes; any other answer just resets the selection.
        if(buttonIndex == DialogInterface.BUTTON_POSITIVE){

            if(selectedIndex >= 0 && !GSNull.isEmpty(messages)){

                // Delete DB Data, Selected Index = showed ListView position,
                // database list order  = 真正要刪除的訊息
                PushMessage deleteMessage = messages.get(selectedIndex);
                // Deletes the PushMessage from the database, then reloads so the list matches what
                // remains.
                ormModel.delete(deleteMessage);

                // Reload Table View
                reloadListView();

            }

        }

        // Reset Index
        selectedIndex = -1;
    }

    // Fetch DB data and reload UI
    private void reloadListView(){

        // GCM re-queries the database; News keeps newsDatas as it is and only redraws.
        if(ViewType.GCMMessage == mViewType){

            // Reload DB Data and Table View
            messages = new ArrayList<PushMessage>();
            messages = ormModel.getPushMessages();

        }else if (ViewType.NewsMessage == mViewType){

        }

        // Makes the list query row counts and cells again from the current data.
        mListView.reloadData();
    }

    // =================
    // GSListViewDataSource
    // =================

    @Override
    public boolean showSectionHeaderInListView(GSListView listView, int section) {
        // No section headers, so row positions map straight to message indexes.
        return false;
    }

    @Override
    public View listViewViewForHeaderInSection(GSListView listView, int section) {
        return null;
    }

    @Override
    public View listViewItemViewForRow(GSListView listView, GSIndexPath indexPath, View convertView, ViewGroup parent) {

        // Render the cell
        SimpleTableViewCell cell;

        // If cell is null, means we need to create one from scratch
        if (convertView == null) {
            // The first time, a new cell is inflated; later the list passes back a recycled cell.
            cell = new SimpleTableViewCell(getActivity());
        }
        // Otherwise it means that the list already had enough cells and
        // we can reuse cached ones.
        else {
            // Recycled views come from this method, so they are always SimpleTableViewCell
            // instances.
            cell = (SimpleTableViewCell)convertView;
        }

        // Set Data
        if(ViewType.GCMMessage == mViewType){

            PushMessage message = messages.get(indexPath.index);

            cell.titleLabel.setText(message.getTitle());
            // GCM rows show only the year-month-day part of the creation time.
            cell.timeLabel.setText(DateHelper.stringYMDFormat(message.getCreateTime()));



        }else if (ViewType.NewsMessage == mViewType){

            // News rows use the date string exactly as provided in the JSON.
            GSNewsResultJson.NewsData newsData = newsDatas.getDatas().get(indexPath.index);
            cell.titleLabel.setText(newsData.getTitle());
            cell.timeLabel.setText(newsData.getNewsDate());
        }

        return cell;
    }

    // ======================
    // Table View Data Source
    // ======================
    @Override
    public int numberOfSectionsInTableView(GSListView listView) {
        // One section, so indexPath.index is the row index across the whole list.
        return 1;
    }

    @Override
    public int listViewNumberOfRows(GSListView listView, int section) {

        // Adds the per-block counts; with the single Normal block this is just messages.size() or
        // the news count.
        int numberOfRows = 0;

        for (ListViewBlock listViewBlock : ListViewBlock.values()) {
            int block = listViewBlock.ordinal();
            numberOfRows += listViewNumberOfRows(listView, block, section);
        }
        return numberOfRows;
    }

    @Override
    public int listViewNumberOfRows(GSListView listView, int block, int section) {

        if(ViewType.GCMMessage == mViewType){

            return messages.size();

        }else if (ViewType.NewsMessage == mViewType) {

            return newsDatas.getDatas().size();

        }

        // A null or unknown view type gives an empty list.
        return 0;
    }

    @Override
    public int listViewItemViewTypeCount(GSListView listView) {
        return ListViewBlock.values().length;
    }

    @Override
    public int listViewItemViewType(GSListView listView, GSIndexPath indexPath) {
        return 1;
    }

    // =======================
    // GSListView Delegate
    // =======================
    @Override
    public void listViewDidSelectRow(GSListView listView, GSIndexPath indexPath) {

        // Skips navigation while a long-press delete confirmation is pending.
        if(!isLongClicking){

            // New Message Page
            PushMessageDetailFragment detailFragment;

            // Data Member
            Integer messageId     = 0;
            // Fields a branch does not set stay empty strings; for news, subTitle and imageUrl
            // stay "".
            String  title        = "";
            String  subTitle     = "";
            String  description   = "";
            String  imageUrl      = "";
            String  date          = "";
            ArrayList<String> newsImageUrls = new ArrayList<>();

            if(ViewType.GCMMessage == mViewType){

                // For GCM, subtitle comes from getMessage, and the single image URL also goes into
                // the list so the detail downloads it for sharing.
                messageId         = messages.get(indexPath.index).getId();
                title             = messages.get(indexPath.index).getTitle();
                subTitle          = messages.get(indexPath.index).getMessage();
                description       = messages.get(indexPath.index).getDescription();
                imageUrl          = messages.get(indexPath.index).getImageUrl();
                newsImageUrls.add(imageUrl);
                // The detail shows the full date and time, unlike the date-only list cell.
                date              = DateHelper.stringYMDHMSFormat(messages.get(indexPath.index).getCreateTime());
            }
            else if (ViewType.NewsMessage == mViewType){

                GSNewsResultJson.NewsData newsData = newsDatas.getDatas().get(indexPath.index);

                // News ids arrive as strings and are converted with IntegerHelper before being
                // passed as the message id.
                messageId  = IntegerHelper.fromStringValue(newsData.getId());
                title      = newsData.getTitle();
                description = newsData.getContent();
                date = newsData.getNewsDate();
                newsImageUrls = (ArrayList<String>) newsData.getImageUrls();
            }

            // Init detail Fragment
            detailFragment =  PushMessageDetailFragment.newInstance(this, mViewType, messageId,
                    title, subTitle, description, imageUrl, date, newsImageUrls);

            // Push fragment
            pushFragment(detailFragment);
        }
    }

    // ========================
    // Navigation Bar - Delegate
    // ========================
    @Override
    public void OnNavigationBarLeftItemClick() {

        // When mNumberOfFragments is 0 the base class handles the left item; otherwise popFragment
        // is called.
        if(mNumberOfFragments == 0){
            super.OnNavigationBarLeftItemClick();
        }
        else {
            popFragment();
        }
    }

    // ----------------
    // Favorite Buttton
    // ----------------
    @Override
    public void OnNavigationBarRightItem1Click() {
        super.OnNavigationBarRightItem1Click();

        // Saves the current settingObject as a favorite, then confirms with an alert.
        ormModel.addFovoriteWithAppInfo(mAppDelegate.settingObject);
        showAlert(getResources().getString(R.string.AlertTitle_Attension),
                getResources().getString(R.string.AlertContent_Favorite),
                false);
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same path as the left navigation item.
        this.OnNavigationBarLeftItemClick();
    }

    // ===========================
    // Push Message Detail Delegate
    // ===========================
    @Override
    public void didDeleteMessageTouchUpInside() {

        // Refresh Data
        reloadListView();
    }

}
