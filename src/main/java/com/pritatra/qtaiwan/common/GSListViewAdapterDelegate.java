/*
 * The package-private set of callbacks that GSListViewAdapter forwards its BaseAdapter calls to.
 * Each method takes the same arguments as the BaseAdapter method it matches.
 */
package com.pritatra.qtaiwan.common;

import android.view.View;
import android.view.ViewGroup;

interface GSListViewAdapterDelegate{
	int listViewAdapterGetCount();
	Object listViewAdapterGetItem(int position);
	long listViewAdapterGetItemId(int position);
	View listViewAdapterGetView(int position, View convertView, ViewGroup parent);
	int listViewAdapterGetViewTypeCount();
	int listViewAdapterGetItemViewType(int position);

}
