/*
 * Shows a grid of icon cells for one data source and passes a tapped position to
 * didSelectItemAtIndex. As a normal tab it uses the delegate's shared settingObject and
 * dataSourceObject. When the cover flow creates it with isFromCoverFlow set, it instead uses
 * localSettingObject and localDataSoucrsObject, which are assigned before the fragment is added,
 * and it also loads a background image. Both local fields must be filled before onCreateView,
 * which reads them directly.
 */
package com.pritatra.qtaiwan.tabbarcontrollers.topbarcontrollers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.ImageDownloader;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.manager.IconFragmentGridViewAdapter;

/**
 * A simple {@link android.app.Fragment} subclass.
 * Use the {@link IconFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IconFragment extends TapBarTopParentFragment {


    private GridView collectView;
    private ImageView coverFlowBackground;
    /**
     * Public so the cover flow can inject them; when not from the cover flow, onCreate fills them
     * from the delegate.
     */
    public GSAppInfo localSettingObject;
    public GSResponseObject localDataSoucrsObject;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment IconFragment.
     */

    public static IconFragment newInstance() {

        IconFragment fragment = new IconFragment();

        return fragment;
    }

    public IconFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFromCoverFlow) {
            localSettingObject = mAppDelegate.settingObject;
            localDataSoucrsObject = mAppDelegate.dataSourceObject;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_icon, container, false);
        coverFlowBackground = (ImageView) rootView.findViewById(R.id.imageView_coverflow_background);

        collectView = (GridView) rootView.findViewById(R.id.gridView_iconfragment);
        if (collectView != null) {

            // The first entry decides spacing for the whole grid: no title picks the no-text
            // spacing dimension, otherwise the normal one; an empty list keeps the layout's
            // spacing.
            if (localDataSoucrsObject.appInfos.size() > 0) {
                int spacingDisplay;
                GSAppInfo appInfo = localDataSoucrsObject.appInfos.get(0);
                if (GSNull.isEmpty(appInfo.iconTitle)) {
                    spacingDisplay = R.dimen.collectionview_no_text_vertical_spacing;
                } else {
                    spacingDisplay = R.dimen.collectionview_vertical_spacing;
                }
                collectView.setVerticalSpacing((int) getResources().getDimension(spacingDisplay));
            }
            // The column count comes from the settings object, not from the number of entries.
            collectView.setNumColumns(localSettingObject.iconColumeNumber);

            collectView.setAdapter(new IconFragmentGridViewAdapter(getActivity(), localSettingObject,
                    localDataSoucrsObject));
            collectView.setOnItemClickListener(didSelectItemAtIndexPath);
        }
        if (isFromCoverFlow) {
            ImageDownloader downloader = new ImageDownloader();
            // The background comes from the injected settings object, so it is loaded only in
            // cover-flow mode.
            downloader.download(localSettingObject.backgroundImageUrl, coverFlowBackground);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private AdapterView.OnItemClickListener didSelectItemAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DLog.Log("CollectViewDelegate", "postion=" + position);

            // Taps are ignored while isCanLoading returns false.
            if (GSHTTPAsyncResquest.isCanLoading()) {

                if (isFromCoverFlow) {
                    // Copies this grid's objects into the shared delegate before the tap is
                    // handled, replacing what it held; CoverflowFragment's timer and swipe bounds
                    // then read the replaced appInfos list.
                    mAppDelegate.settingObject = localSettingObject;
                    mAppDelegate.dataSourceObject = localDataSoucrsObject;
                }
                didSelectItemAtIndex(position, isFromCoverFlow);
            }
        }
    };

}
