/*
 * Grid adapter that shows one cell per entry of a response group. Icon size comes from a separate
 * settings entry, and each title takes its entry's bullet text color. Cells are reused through a
 * ViewHolder stored in the view tag, and each icon is fetched by ImageDownloader.
 */
package com.pritatra.qtaiwan.manager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.ColorHelper;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.http.ImageDownloader;

public class IconFragmentGridViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Supplies iconWidth and iconHeight for every cell, so both must be non-null.
	 */
	private GSAppInfo mlocalSettingObject;
	private GSResponseObject mlocalDataSoucrsObject;
	private GSAppDelegate appDelegate = GSAppDelegate.sharedApplication();

	public IconFragmentGridViewAdapter(Context c, GSAppInfo localSettingObject, GSResponseObject localDataSoucrsObject) {
		
		mContext = c;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mlocalSettingObject = localSettingObject;
		this.mlocalDataSoucrsObject = localDataSoucrsObject;
		

	}
	
	@Override
	public int getCount() {
		return mlocalDataSoucrsObject.appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mlocalDataSoucrsObject.appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.iconfragment_girdview_cell, null);
			// This position tag is replaced by the holder below; only the holder is read back.
			convertView.setTag(position);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_cell_iconfragment);			
			// Icon size in dp times the scaled density, cut to an int: density 1.5 makes 40 dp
			// 60 px; 3.0 gives 120. Set only when a cell is inflated.
			holder.imageView.getLayoutParams().width = (int) (mlocalSettingObject.iconWidth * appDelegate.mScaledDensity);
			holder.imageView.getLayoutParams().height = (int) (mlocalSettingObject.iconHeight * appDelegate.mScaledDensity);
			
			holder.titleLabel = (TextView) convertView.findViewById(R.id.textview_cell_iconfragment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GSAppInfo appInfo = mlocalDataSoucrsObject.appInfos.get(position);
		final ViewHolder holder1 = holder;
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new ImageDownloader().download(appInfo.iconImageUrl, holder1.imageView);
			}
		});
		
		holder.titleLabel.setText(appInfo.iconTitle);
		holder.titleLabel.setTextColor(ColorHelper.colorWithHexString(appInfo.bulletTextColorRex));
		// Empty titles hide the label, so the cell shows only the icon.
		holder.titleLabel.setVisibility(GSNull.isEmpty(appInfo.iconTitle)? View.GONE : View.VISIBLE);
		
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleLabel;

	}

}
