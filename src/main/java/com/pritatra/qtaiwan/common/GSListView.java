/*
 * A ListView that asks a data source for rows grouped into sections and blocks, as on an
 * index-path table. GSListViewAdapter passes every adapter call back to this view. The view turns
 * a flat position into a GSIndexPath and then asks its GSListViewDataSource for the count, the
 * views and the view types. Row taps go to GSListViewDelegate, but header taps do not.
 */
package com.pritatra.qtaiwan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class GSListView extends ListView implements GSListViewAdapterDelegate{

	private GSListViewDataSource dataSource = null;
	private GSListViewDelegate delegate = null;
	protected GSListViewAdapter mListViewAdapter;


	public GSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(onItemClickListener);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GSIndexPath indexPath = indexPath(position);
			// Header rows have block -1 and are never reported to the delegate.
			if((indexPath.block >= 0) && (delegate != null)){
				delegate.listViewDidSelectRow(GSListView.this, indexPath);
			}
		}
	};

	/**
	 * Walks the sections in order, counting a header row when one is shown and then the blocks.
	 * Example: one section with a header and blocks of 2 and 3 rows. Position 0 is the header. For
	 * position 4, the header takes one row, leaving 3; block 0 has 2 rows, leaving 1; so the
	 * result is block 1, index 1.
	 */
	public GSIndexPath indexPath(int position) {
		int sectionCount = 0;
		if(this.dataSource != null){
			sectionCount = this.dataSource.numberOfSectionsInTableView(this);
		}else{
			sectionCount = 0;
		}
		int targetRow = position;
		int section = 0;
		int block = 0;
		int index = 0;
		sectionLoop:
		for (section = 0; section < sectionCount; section++) {
			block = 0;
			boolean showHeader = dataSource.showSectionHeaderInListView(this, section);
			if (showHeader) {
				// The remaining position lands on this section's header, so the walk ends with
				// block -1.
				if (targetRow <= 0) {
					block = -1;
					break;
				}
				targetRow--;
			}

			int numberOfRows = 0;
			if(this.dataSource != null){
				numberOfRows = dataSource.listViewNumberOfRows(this, section);
			}else{
				numberOfRows = 0;
			}

			// Stops once the block sizes add up to the section total. A position past the section
			// moves on to the next section.
			while (numberOfRows > 0) {
				int rows = dataSource.listViewNumberOfRows(this, block, section);
				if(rows > targetRow){
					index = targetRow;
					break sectionLoop;
				}
				block++;
				// Math.min keeps targetRow from going below zero.
				targetRow -= Math.min(targetRow, rows);
				numberOfRows -= rows;
			}
		}

		return new GSIndexPath(index, block, section);
	}

	public void setDataSource(GSListViewDataSource dataSource){
		this.dataSource = dataSource;
		// Each call builds a new adapter. reloadData needs it, so this must run before reloadData.
		mListViewAdapter = new GSListViewAdapter(this);
		setAdapter(mListViewAdapter);
	}

	public void setDelegate(GSListViewDelegate delegate){
		this.delegate = delegate;
	}

	public void reloadData(){
		this.mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public int listViewAdapterGetCount() {
		int count = 0;
		int sectionCount = 0;
		if(this.dataSource != null){
			sectionCount = this.dataSource.numberOfSectionsInTableView(this);
		}else{
			sectionCount = 0;
		}

		for(int section = 0; section < sectionCount; section++){
			boolean showHeader = dataSource.showSectionHeaderInListView(this, section);
			if(showHeader){
				count++;
			}
			int rows = dataSource.listViewNumberOfRows(this, section);
			count += rows;
		}
		return count;
	}

	@Override
	public Object listViewAdapterGetItem(int position) {
		return null;
	}

	@Override
	public long listViewAdapterGetItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View listViewAdapterGetView(int position, View convertView, ViewGroup parent) {
		GSIndexPath indexPath = indexPath(position);
		View view;
		// Rows go to the item view builder. Headers have block -1 and go to the header view
		// builder, with no convertView passed.
		if(indexPath.block >= 0 ){
			view = dataSource.listViewItemViewForRow(this, indexPath, convertView, parent);
		}else {
			view = dataSource.listViewViewForHeaderInSection(this, indexPath.section);
		}
		return view;
	}

	@Override
	public int listViewAdapterGetViewTypeCount() {
		// With no data source the count is 1. Otherwise it is the item types plus one per shown
		// header. Example: 2 item types and headers in sections 0 and 2 give 4; those headers get
		// types 2 and 3.
		int viewTypeCount = 1;
		if(dataSource != null) {
			viewTypeCount = 0;
			int sectionCount = dataSource.numberOfSectionsInTableView(this);

			for(int section = 0; section < sectionCount; section++) {
				boolean showSectionView = dataSource.showSectionHeaderInListView(this, section);
				if(showSectionView) {
					viewTypeCount ++;
				}
			}

			viewTypeCount += dataSource.listViewItemViewTypeCount(this);
		}
		return viewTypeCount;
	}

	@Override
	public int listViewAdapterGetItemViewType(int position) {
		GSIndexPath indexPath = indexPath(position);
		int viewType;
		if(indexPath.block >= 0) {
			viewType = dataSource.listViewItemViewType(this, indexPath);
		} else {
			// Header types come after the item types: the item type count plus the number of shown
			// headers before this section.
			viewType = dataSource.listViewItemViewTypeCount(this);
			for(int section = 0; section < indexPath.section; section++) {
				if(dataSource.showSectionHeaderInListView(this, section)) {
					viewType ++;
				}
			}
		}
		return viewType;
	}

	public interface GSListViewDataSource {
		int numberOfSectionsInTableView(GSListView listView);
		boolean showSectionHeaderInListView(GSListView listView, int section);
		View listViewViewForHeaderInSection(GSListView listView, int section);
		int listViewNumberOfRows(GSListView listView, int section);
		int listViewNumberOfRows(GSListView listView, int block, int section);
		View listViewItemViewForRow(GSListView listView, GSIndexPath indexPath, View convertView, ViewGroup parent);
		int listViewItemViewTypeCount(GSListView listView);
		int listViewItemViewType(GSListView listView, GSIndexPath indexPath);
	}

	public interface GSListViewDelegate{
		void listViewDidSelectRow(GSListView listView, GSIndexPath indexPath);
	}
}
