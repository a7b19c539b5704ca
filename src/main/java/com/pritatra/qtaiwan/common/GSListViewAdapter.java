package com.pritatra.qtaiwan.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Passes every call straight to the delegate, which must not be null. Positions are flat list
 * positions, with headers included.
 */
public class GSListViewAdapter extends BaseAdapter {

	protected GSListViewAdapterDelegate mDelegate;

	public GSListViewAdapter(GSListViewAdapterDelegate delegate){
		mDelegate = delegate;
	}

	@Override
	public int getCount() {
		int count = mDelegate.listViewAdapterGetCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = mDelegate.listViewAdapterGetItem(position);
		return item;
	}

	@Override
	public long getItemId(int position) {
		long id = mDelegate.listViewAdapterGetItemId(position);
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mDelegate.listViewAdapterGetView(position, convertView, parent);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return mDelegate.listViewAdapterGetViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDelegate.listViewAdapterGetItemViewType(position);
	}

}
