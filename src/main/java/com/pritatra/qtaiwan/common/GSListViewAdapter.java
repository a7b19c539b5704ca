package com.pritatra.qtaiwan.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter that forwards each call, one to one, to its GSListViewAdapterDelegate. GSListView
 * passes itself as that delegate, so all counts and views come from that list.
 */
public class GSListViewAdapter extends BaseAdapter {

	protected GSListViewAdapterDelegate mDelegate;

	public GSListViewAdapter(GSListViewAdapterDelegate delegate){
		mDelegate = delegate;
	}

	@Override
	public int getCount() {
		return mDelegate.listViewAdapterGetCount();
	}

	@Override
	public Object getItem(int position) {
		return mDelegate.listViewAdapterGetItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDelegate.listViewAdapterGetItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mDelegate.listViewAdapterGetView(position, convertView, parent);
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
