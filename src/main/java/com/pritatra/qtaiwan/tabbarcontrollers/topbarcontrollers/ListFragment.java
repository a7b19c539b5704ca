/*
 * Shows a one-section list of app entries, each row a recycled cell with an optional icon and
 * either a title or a title plus subtitle. onCreate picks the setting and data objects, taking
 * them from the app delegate unless the list was opened from cover flow. It then turns the
 * configured icon width and row height into pixels. onCreateView registers the fragment as data
 * source and delegate of GSListView, which then asks it for row counts and row views. A tap on a
 * row passes the index to didSelectItemAtIndex, after first publishing the local objects to the
 * delegate when they came from cover flow.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.ColorHelper;
import com.pritatra.qtaiwan.common.GSIndexPath;
import com.pritatra.qtaiwan.common.GSListView;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;

public class ListFragment extends TapBarTopParentFragment implements GSListView.GSListViewDataSource,GSListView.GSListViewDelegate{
	
	//ListView Cell 边距
	private static final int CellMarginHeight = 10;
	/**
	 * Row content height in pixels, already scaled by density; it is also the height of the
	 * cellSize frame.
	 */
	private int listHeight;
	private int iconWidth;
	/**
	 * Shared by every row: its width is the icon width and its height is the row height, used both
	 * as the image size and as the content height.
	 */
	private FrameSize cellSize;
	private GSListView mListView;
	
	public GSResponseObject localDataSoucrsObject;
	public GSAppInfo localSettingObject;
	
	private ImageView coverFlowBackground;
	
    /**
     * ListView Block
     */
    private enum ListViewBlock 
    {
        Normal;

        
    } 
    
    /**
     * Uses the given height only when it is positive, otherwise 80, then scales it; the compound
     * multiply truncates back to int. For example, 60 at density 1.5 gives 90, and 0 at density 2
     * gives 160.
     */
    private void setListHeight(int listViewCellHeight)
    {
    	if(listViewCellHeight > 0){
    		this.listHeight = listViewCellHeight;
    	}
    	else{
    		//默认高度:80
    		this.listHeight = 80;
    	}
    	//自适应
    	listHeight *= mAppDelegate.mScaledDensity;
    }
    
    /**
     * Same rule as the row height: a positive value is kept, otherwise 80, then it is multiplied
     * by mScaledDensity and truncated, so 50 at 1.5 gives 75.
     */
    private void setIconWidth(int listViewCellImageWidth)
    {
    	if(listViewCellImageWidth > 0){
    		this.iconWidth = listViewCellImageWidth;
    	}
    	else{
    		//默认宽度:80
    		this.iconWidth = 80;
    	}
    	//自适应
    	iconWidth *=  mAppDelegate.mScaledDensity;
    }
    
	public static ListFragment newInstance() {
		ListFragment fragment = new ListFragment();
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bullet alert is hidden only for lists opened from the keyword search, and the flag
		// is assigned before super.onCreate runs.
		isHiddenBulletAlert = isFromSearchKeyVC_ ? true:false;
		super.onCreate(savedInstanceState);
		// On the cover flow path the two local objects are not loaded here, so the creator must
		// assign them before onCreate, or the next line dereferences null.
		if(!isFromCoverFlow){
			localSettingObject = mAppDelegate.settingObject;
			localDataSoucrsObject = mAppDelegate.dataSourceObject;
		}
		setIconWidth(localSettingObject.listWidth);
		setListHeight(localSettingObject.listHeight);
		cellSize = new FrameSize(iconWidth, listHeight);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container,
				false);
		coverFlowBackground = (ImageView) rootView.findViewById(R.id.imageView_coverflow_background);
		mListView = (GSListView)rootView.findViewById(R.id.listView);
		mListView.setDataSource(this);
		mListView.setDelegate(this);
		// The background image is downloaded only on the cover flow path; otherwise the view keeps
		// whatever the layout gives it.
		if(isFromCoverFlow){
			new ImageDownloader().download(localSettingObject.backgroundImageUrl, coverFlowBackground);
		}
		return rootView;
	}
	public void onResume() {
		super.onResume();
	}
	
	
	/*!
	 * 导航动画结束后调用
	 */
	@Override
	public void OnNavigationDidAppear() {
		super.OnNavigationDidAppear();
		//如果时搜索返回Fragment
		if(isFromSearchKeyVC_){
			setNavigationTitleText("");
			setHiddenAdParentView(true);
			setHiddenBulletView(true);
			setHiddenNavigationBarRightItem1(true);
			setHiddenNavigationBarRightItem2(true);
			forceShowDefaultBackground();
		}
	}
	
	//------------------------------------------------------
	//
	//        GSListView DataSoucrce Delegate
	//
	//------------------------------------------------------
	
	@Override
	public boolean showSectionHeaderInListView(GSListView listView, int section) {
		return false;
	}

	@Override
	public View listViewViewForHeaderInSection(GSListView listView, int section) {
		return null;
	}

	/**
	 * Rows map one-to-one to appInfos by indexPath.index. Cells are reused, so every branch below
	 * must reset the image visibility, sizes and label layout that an earlier row may have set.
	 */
	@Override
	public View listViewItemViewForRow(GSListView listView, GSIndexPath indexPath, View convertView,
			ViewGroup parent) {
		GSAppInfo appInfo = localDataSoucrsObject.appInfos.get(indexPath.index);
				
		TableViewCell cell;
		if(convertView == null)
			cell = new TableViewCell(getActivity(), listHeight);
		else
			cell = (TableViewCell)convertView;
		
		// With no icon URL the image is set to GONE and the content view gets an explicit height
		// of listHeight with a top margin. With an icon URL the image is shown at the iconWidth ×
		// listHeight size and downloaded into the cell.
		if(GSNull.isEmpty(appInfo.iconImageUrl)){
			cell.setCellImageSize(null);
			cell.setCellContentViewHeight(cellSize);
		}
		else{
			cell.setCellImageSize(cellSize);
			//设置图片
			new ImageDownloader().download(appInfo.iconImageUrl, cell.cellImageView);
		}
		// With a subtitle, the title moves to titleDescriptionLabel and the subtitle to
		// descriptionLabel; otherwise only titleLabel is used. Both paths colour the title from
		// bulletTextColorRex.
		if(!GSNull.isEmpty(appInfo.listCellSubTitle))
		{
			cell.setCellLabelType(true);
			cell.titleDescriptionLabel.setText(appInfo.iconTitle);
			cell.titleDescriptionLabel.setTextColor(ColorHelper.colorWithHexString(appInfo.bulletTextColorRex));
			cell.descriptionLabel.setText(appInfo.listCellSubTitle);
		}
		else{
			cell.setCellLabelType(false);
			cell.titleLabel.setText(appInfo.iconTitle);
			cell.titleLabel.setTextColor(ColorHelper.colorWithHexString(appInfo.bulletTextColorRex));
		}
		return cell;
	}

	@Override
	public int listViewNumberOfRows(GSListView listView, int section) {
		int numberOfRows = 0;
        // Adds up the per-block counts over every ListViewBlock. With the single constant Normal,
        // 12 app entries give 12 rows.
        for (ListViewBlock listViewBlock:ListViewBlock.values()) {
        	int block = listViewBlock.ordinal();
        	numberOfRows += listViewNumberOfRows(listView, block, section);
        }
		return numberOfRows;
	}

	@Override
	public int listViewNumberOfRows(GSListView listView, int block, int section) {
		// Returns the full entry count whatever the block is, so the sum above equals
		// appInfos.size() only while one block exists.
		return localDataSoucrsObject.appInfos.size();
	}

	@Override
	public int numberOfSectionsInTableView(GSListView listView) {
		return 1;
	}

	@Override
	public int listViewItemViewTypeCount(GSListView listView) {
			return 1;
	}

	@Override
	public int listViewItemViewType(GSListView listView, GSIndexPath indexPath) {
			return 1;
	}


	//Cell 点击事件
	@Override
	public void listViewDidSelectRow(GSListView listView, GSIndexPath indexPath) {
		// Taps are ignored whenever GSHTTPAsyncResquest.isCanLoading() is false.
		if(GSHTTPAsyncResquest.isCanLoading()){
			if(isFromCoverFlow){
				//从CoverFlow进入时,挂载本地数据源
				mAppDelegate.settingObject = localSettingObject;
				mAppDelegate.dataSourceObject = localDataSoucrsObject;
			}
			didSelectItemAtIndex(indexPath.index,isFromCoverFlow); 
		}
	}
	
	// 表格最小单元格
    static class TableViewCell extends FrameLayout
    {
        private View mContentView;
        
        public ImageView cellImageView;
        
        public TextView titleLabel;
        
        public TextView titleDescriptionLabel;
        
        public TextView descriptionLabel;
        
        private View titleLabelParentView;
        
        private View descriptionParentView;
        
        private View cellContentView;
        
		/**
		 * Inflates cell_listview into itself and sets its height to the content height plus
		 * CellMarginHeight. For example, 120 + 10 gives 130 pixels, and the 10 is not density
		 * scaled.
		 */
		public TableViewCell(Context context,int cellContentHeight) {
			super(context);
	      
	        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        mContentView = li.inflate(R.layout.cell_listview, this, true);
	        
	        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,cellContentHeight + CellMarginHeight );
            mContentView.setLayoutParams(lp);
	        
            cellContentView = mContentView.findViewById(R.id.cell_contentview);
            cellImageView = (ImageView)mContentView.findViewById(R.id.cellImageView);
            titleLabel = (TextView)mContentView.findViewById(R.id.textView_titleLabel);
            titleDescriptionLabel = (TextView)mContentView.findViewById(R.id.textView_titleDescriptLabel);
            descriptionLabel = (TextView)mContentView.findViewById(R.id.textView_descriptLabel);
			
            titleLabelParentView = mContentView.findViewById(R.id.parentview_titleLabel);
            descriptionParentView = mContentView.findViewById(R.id.parentview_descriptLabel);
		}
		
		/**
		 * Does nothing if either label parent is missing. INVISIBLE keeps the hidden parent's
		 * space, so the two label layouts overlap in the same area.
		 */
		public void setCellLabelType(boolean ishaveDescription){
			if(GSNull.isEmpty(titleLabelParentView) ||
					GSNull.isEmpty(descriptionParentView)){
				return;
			}
			
			if(!ishaveDescription){
				descriptionParentView.setVisibility(View.INVISIBLE);
				titleLabelParentView.setVisibility(View.VISIBLE);
			}
			else{
				descriptionParentView.setVisibility(View.VISIBLE);
				titleLabelParentView.setVisibility(View.INVISIBLE);	
			}
		}
		
		/**
		 * A null size sets the image to GONE so it takes no layout space; a non-null size shows
		 * the image and writes the width and height into its existing layout params.
		 */
		public void setCellImageSize(FrameSize imageSize){
			if(GSNull.isEmpty(cellImageView)){
				return;
			}
			if(imageSize != null){
				cellImageView.setVisibility(View.VISIBLE);
				cellImageView.getLayoutParams().width = imageSize.width;
				cellImageView.getLayoutParams().height = imageSize.height;
			}
			else{
				cellImageView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Replaces the content view's params with a full-width LinearLayout params of the frame's
		 * height and a 10-pixel top margin; null or a missing view leaves it unchanged.
		 */
		public void setCellContentViewHeight(FrameSize imageSize ){
			if(GSNull.isEmpty(cellContentView))
				return;
			if(imageSize != null){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageSize.height);
				lp.topMargin = CellMarginHeight;
				cellContentView.setLayoutParams(lp);
			}
		}
		
    }
	
	 /**
	  * A plain width and height pair in pixels, also used by PhotoFragment for tile sizes.
	  */
	 static class FrameSize {
		    public int width;
		    public int height;
		 
		    public FrameSize(int width, int height) {
		        this.width = width;
		        this.height = height;
		    }
	 }
}
