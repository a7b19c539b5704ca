/*
 * Lists the user's favorites from ormModel. Dragging a row's handle reorders them, a long press
 * offers to delete one, and a tap opens the favorite's content. The list is mirrored into
 * ListViewAdapter, and every row index used here reads that adapter's aFavorites list. A drag
 * starts when a handle gets ACTION_DOWN (startDrag), moves the item row by row through the list's
 * touch listener, and ends in stopDrag, which writes the new sort values. Drags and deletes set
 * ormModel.isFavoriteUpdateChagned, the shared flag that onResume checks before reloading from
 * ormModel.
 */
package com.pritatra.qtaiwan.tabbarcontrollers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.DateHelper;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.coredata.Favorite;
import com.pritatra.qtaiwan.coredata.FavoriteHelper;
import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.http.json.GSBaseDataRequestJson;
import com.pritatra.qtaiwan.http.json.GSResultJson;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.GSResponseObject;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteFragment extends GSFragment {

    /**
     * Created in onCreateView; its aFavorites list is the source for every row index used in this
     * fragment.
     */
    private ListViewAdapter mAdapter;
    /**
     * Snapshot from ormModel, taken in onCreate and again when onResume reloads; the adapter is
     * filled from it.
     */
    private List<Favorite> mFavorites = new ArrayList<Favorite>();
    private ListView mListView;

    /**
     * True only between startDrag and stopDrag; while false the list's touch listener reports
     * nothing handled.
     */
    private boolean mSortable = false;
    /**
     * Row the dragged item now sits in, or -1 until the first move during a drag lands on a row.
     */
    private int mPosition = -1;

    /**
     * Row the drag began in, set by the handle's touch listener just before startDrag.
     */
    private int mFromPosition = -1;
    /**
     * Item being dragged; getView paints its row blue while this is set.
     */
    private Favorite mDragFavorite;

    /**
     * Row picked by the last long press, or -1 when no delete prompt is pending.
     */
    private int selectedIndex = -1;

    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        return fragment;
    }

    /**
     * The flag is cleared after loading because the fresh snapshot already holds every change so
     * far.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavorites = ormModel.getFavorites();
        ormModel.isFavoriteUpdateChagned = false;
    }

    public void onResume(){
        super.onResume();
        // Reloads only when the shared flag was set since the last load, for example by a drag or
        // delete here.
        if(ormModel.isFavoriteUpdateChagned) {
            ormModel.isFavoriteUpdateChagned = false;
            if(mAdapter != null) {
                mFavorites = ormModel.getFavorites();
                // Clearing and re-adding go through the adapter's overrides, so aFavorites is
                // rebuilt in step with the adapter's own list.
                mAdapter.clear();
                for (Iterator<Favorite> favoriteIterator = mFavorites.iterator(); favoriteIterator.hasNext();) {
                    mAdapter.add(favoriteIterator.next());
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listView_favorite);
        // The cell layout id serves both as the ArrayAdapter resource and as the layout that
        // getView inflates.
        mAdapter = new ListViewAdapter(this.getActivity(), R.layout.favorite_tableview_cell);
        for (Iterator<Favorite> favoriteIterator = mFavorites.iterator(); favoriteIterator.hasNext();) {
            mAdapter.add(favoriteIterator.next());
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        // A long press on a row then reaches onCreateContextMenu, which opens the delete prompt
        // instead of a menu.
        registerForContextMenu(mListView);
        // While a drag is armed, moves reposition the dragged item and any release, cancel or
        // outside touch ends the drag; the event is reported handled only then.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;

                if(mSortable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // pointToPosition gives the row under the finger, or a negative value
                            // between or outside rows, which is ignored.
                            int pos = mListView.pointToPosition((int)event.getX(), (int)event.getY());
                            if(pos >= 0){
                                // Only a move onto a different row reorders, and the first move
                                // always does because startDrag resets mPosition to -1. Example:
                                // from row 1 over row 2 then row 3, the item is removed and
                                // reinserted twice and ends at index 3.
                                if(pos != mPosition){
                                    mPosition = pos;
                                    // The item is removed before it is inserted, so the index
                                    // counts rows without it; both overrides keep aFavorites
                                    // aligned.
                                    mAdapter.remove(mDragFavorite);
                                    mAdapter.insert(mDragFavorite, mPosition);
                                    DLog.Log("", "fromRow=" + mFromPosition + "  toRow=" + mPosition);
                                }
                                handled = true;
                            }
                            break;
                        // However the gesture ends, stopDrag runs, so sort values are written
                        // once, when the drag finishes.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_UP:
                            stopDrag();
                            handled = true;
                            break;
                    }
                }

                return handled;
            }
        });

        return rootView;
    }

    /**
     * Arms the list's touch listener and repaints so the dragged row turns blue. The shared flag
     * is set at once, so the next onResume reloads even when the drop leaves everything in place.
     */
    public void startDrag(Favorite favorite){
        mPosition = -1;
        mSortable = true;
        mDragFavorite = favorite;
        mAdapter.notifyDataSetChanged();

        ormModel.isFavoriteUpdateChagned = true;
    }

    /**
     * Reads aFavorites after the move, so every index refers to the new order. The dragged item
     * gets sort = new index + 1, and each neighbour it passed shifts by one. Then the drag is
     * disarmed.
     */
    public void stopDrag(){

        DLog.Log("StopDrag", "fromRow=" + mFromPosition + "  toRow=" + mPosition);

        Integer minRow = 0;
        Integer maxRow = 0;
        boolean isToAfterRow = false;
        boolean isChanged = true;

        // Equal positions mean the item ended where it started, and -1 means the finger never
        // reached a row, so the item did not move; either way nothing is written.
        if(mFromPosition == mPosition || mPosition < 0){ isChanged = false; }
        else if(mFromPosition < mPosition){
            // Moved down: the rows from the old index up to just before the new one hold the items
            // that slid up one place.
            minRow = mFromPosition; maxRow = mPosition;
            isToAfterRow = true;
        }
        else{
            // Moved up: the rows from the new index to the old one, except the dragged row, hold
            // the items that slid down one place.
            minRow = mPosition; maxRow = mFromPosition;
            isToAfterRow = false;
        }

        DLog.Log("", "isChanged=" + isChanged);

        if (isChanged) {
            //更新拖曳項目的順序
            mDragFavorite.setSort(mPosition + 1);
            mDragFavorite.update();

            // Example with sorts A1 B2 C3 D4 E5 and B dragged from 1 to 3: the list is A C D B E,
            // B gets 4, and i=1,2 turn C into 2 and D into 3, so the sorts again run 1 to 5.
            if (isToAfterRow) {
                //將起始欄位和結束欄位的順序重新編號
                for (Integer i = minRow; i < maxRow; i++) {
                    Favorite favorite = mAdapter.aFavorites.get(i);

                    Integer sort = favorite.getSort();
                    favorite.setSort(--sort);
                    favorite.update();
                }
            } else {
                //將起始欄位和結束欄位的順序重新編號
                for (Integer i = minRow; i <= maxRow; i++) {
                    // Skips the dragged item, which is already stored. Example: D dragged from 3
                    // to 1 gives A D B C E; D gets 2, B at 2 becomes 3 and C at 3 becomes 4.
                    if (i != mPosition) {
                        Favorite favorite = mAdapter.aFavorites.get(i);

                        Integer sort = favorite.getSort();
                        favorite.setSort(++sort);
                        favorite.update();
                    }
                }
            }
        }

        // Reset whether or not anything changed, so old positions cannot carry into the next drag;
        // the repaint clears the blue row.
        mPosition = -1;
        mFromPosition = -1;
        mSortable = false;
        mDragFavorite = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps aFavorites in step with the ArrayAdapter's own item list through the add, insert,
     * remove and clear overrides, and getView reads items by index from aFavorites. A change that
     * bypasses these overrides would let the two lists differ.
     */
    public class ListViewAdapter extends ArrayAdapter<Favorite> {

        /**
         * Public so the fragment can index items directly; ordered like the rows on screen.
         */
        public ArrayList<Favorite> aFavorites = new ArrayList<Favorite>();
        private LayoutInflater mInflater;
        private int mLayout;

        public ListViewAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mLayout = textViewResourceId;
        }

        @Override
        public void add(Favorite row){
            super.add(row);
            aFavorites.add(row);
        }
        /**
         * The same index goes into both lists, so the lists stay aligned only if they already
         * matched before the insert.
         */
        @Override
        public void insert(Favorite row, int position) {
            super.insert(row, position);
            aFavorites.add(position, row);
        }
        /**
         * Each list drops its first element equal to row.
         */
        @Override
        public void remove(Favorite row) {
            super.remove(row);
            aFavorites.remove(row);
        }
        @Override
        public void clear() {
            super.clear();
            aFavorites.clear();
        }

        /**
         * Logs each item's sort value in row order.
         */
        public void DEBUGLOG(){
            for(Iterator<Favorite> favoriteIterator = aFavorites.iterator(); favoriteIterator.hasNext();){
                Favorite _favorite = favoriteIterator.next();
                DLog.Log("sort=", "" + _favorite.getSort());
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder;
            // A recycled row reuses its ViewHolder, so findViewById runs only for newly inflated
            // rows.
            if (view == null) {
                view = mInflater.inflate(mLayout, null);
                assert view != null;

                holder = new ViewHolder();
                holder.dropImageView = (ImageView) view.findViewById(R.id.imageView_drop);
                holder.titleLabel = (TextView) view.findViewById(R.id.textView_titleLabel);
                holder.descriptLabel = (TextView) view.findViewById(R.id.textView_descriptLabel);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Favorite _favorite = aFavorites.get(position);

            // Falls back to the icon title when the favorite has no title of its own.
            holder.titleLabel.setText(GSNull.isEmpty(_favorite.getFavoriteTitle()) ?
                    _favorite.getIconTitle() : _favorite.getFavoriteTitle());

            holder.descriptLabel.setText(DateHelper.stringYMDFormat(_favorite.getCreateTime()));

            // The listener is set again on every bind, so a recycled row's handle always reports
            // the position and item it now shows.
            holder.dropImageView.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean handled = false;

                    switch (motionEvent.getAction()){
                        // Returning true consumes the down event on the handle and arms the drag
                        // from this row.
                        case MotionEvent.ACTION_DOWN:
                            handled = true;
                            mFromPosition = position;
                            startDrag(_favorite);
                            break;
                    }

                    return handled;
                }
            });

            // The else branch also clears a blue background that a recycled row may keep from
            // showing the dragged item.
            if(mDragFavorite != null && mDragFavorite.equals(_favorite)) {
                view.setBackgroundColor(Color.BLUE);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            return view;
        }

    }

    /**
     * Set while the delete prompt that a long press opens is up, so a click then opens nothing.
     * No click follows a long press, so the prompt's buttons clear it.
     */
    private boolean isLongPress = false;
    /**
     * A tap opens the favorite as a menu entry. Text, link, ebook and news types open straight
     * from the converted settingObject. Any other type first loads base data for the father id,
     * then for the entry's own app id, and only then pushes its screen.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if(isLongPress) {
                isLongPress = false;
            }else {

                // Taps are ignored while isCanLoading reports false.
                if (GSHTTPAsyncResquest.isCanLoading()) {

                    GSAppInfo appInfo = FavoriteHelper.convertToAppInfoFromFavorite(mAdapter.aFavorites.get(position));

                    // Kept on mAppDelegate because the default branch's callbacks read it after
                    // the requests return.
                    mAppDelegate.settingObject = appInfo;
                    switch (mAppDelegate.settingObject.menuType) {
                        case Text:
                            pushTextFragmnetWithTextContent(mAppDelegate.settingObject.textContent);
                            break;
                        case Link:
                            pushLinkFragmentWithUrl(mAppDelegate.settingObject.linkUrl);
                            break;
                        case Ebook:
                            pushLinkFragmentWithUrl(mAppDelegate.settingObject.ebookUrl);
                            break;
                        case News:
                            // News opens the message screen with the API that its menu type
                            // supplies.
                            pushMessageFragment(mAppDelegate.settingObject.menuType.api());
                            break;
                        default: {
                            // 先取出父元件
                            GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(true, new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
                                @Override
                                public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {

                                    // Only this success path continues; result, failure and
                                    // unreachable callbacks end the tap with nothing opened. The
                                    // father's data is only logged here.
                                    if (_dataSourceObject != null) {
                                        DLog.Log("Main SettingObject", "dataSources.appinfo.size=" + _dataSourceObject.appInfos.size());

                                        loadDataSourceByFavoriteAppId();
                                    }
                                }

                                @Override
                                public void didResultJsonSuccess(GSResultJson resultJson) {

                                }

                                @Override
                                public void didEndFailure() {

                                }

                                @Override
                                public void didEndNotReachable() {

                                }
                            });

                            // The father id is sent as a string object id.
                            resquest.execute(GSBaseDataRequestJson.objectId(String.valueOf(mAppDelegate.settingObject.getFatherId())).encodingUrlParamsWithApiType());
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Adds no menu items. The long press becomes the delete prompt, and the pressed row is kept in
     * selectedIndex for the button handler.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        selectedIndex = info.position;

        DLog.Log("position=", "" + selectedIndex);

        isLongPress = true;

        showAlert(getResources().getString(R.string.AlertTitle_Attension),
                getResources().getString(R.string.AlertContent_Favorite_Delete), true);
    }

    /**
     * selectedIndex and isLongPress are reset after any button, so the next long press must set
     * them again.
     */
    protected void alertViewClickButtonIndex(int buttonIndex, AlertViewFragment alertView) {
        switch (buttonIndex) {
            case AlertDialog.BUTTON_POSITIVE:

                // Skips the delete when no long press set a row.
                if (selectedIndex >= 0) {

                    Favorite deleteFavorite = mAdapter.aFavorites.get(selectedIndex);
                    mAdapter.remove(deleteFavorite);
                    ormModel.delete(deleteFavorite);
                    ormModel.isFavoriteUpdateChagned = true;

                    // Items after the deleted one move up a row, so each sort drops by one.
                    // Example: sorts A1 B2 C3 D4 and index 1 deleted gives A C D, with C at 2 and
                    // D at 3. Deleting the last row leaves nothing to shift.
                    if (mAdapter.aFavorites.size() > selectedIndex) {
                        for (int i = selectedIndex; i < mAdapter.aFavorites.size(); i++) {
                            Favorite refreshFavorite = mAdapter.aFavorites.get(i);

                            int sort = refreshFavorite.getSort();
                            refreshFavorite.setSort(sort - 1);
                            refreshFavorite.update();
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }

                break;
        }

        selectedIndex = -1;
        isLongPress = false;
    }

    /**
     * Second step of opening a default-type favorite. It loads base data for the favorite's own
     * app id, stores it as mAppDelegate.dataSourceObject, and pushes the screen for
     * settingObject's menu type. The other callbacks do nothing, so a failed load opens nothing.
     */
    private void loadDataSourceByFavoriteAppId(){

        final GSHTTPAsyncResquest resquest = GSHTTPAsyncResquest.LoadBaseDataWithDelegate(true, new GSHTTPAsyncResquest.GSBaseDataResponseProtocol() {
            @Override
            public void didBaseDataSuccess(GSResponseObject _dataSourceObject) {

                if (_dataSourceObject != null) {
                    DLog.Log("Main SettingObject", "dataSources.appinfo.size=" + _dataSourceObject.appInfos.size());

                    mAppDelegate.dataSourceObject = _dataSourceObject;
                    pushFragmentWithViewType(mAppDelegate.settingObject.menuType);
                }
            }

            @Override
            public void didResultJsonSuccess(GSResultJson resultJson) {

            }

            @Override
            public void didEndFailure() {

            }

            @Override
            public void didEndNotReachable() {

            }
        });

        resquest.execute(GSBaseDataRequestJson.objectId(mAppDelegate.settingObject.appId).encodingUrlParamsWithApiType());
    }



    /**
     * Holds a row's handle, title and date views in the row's tag.
     */
    static class ViewHolder {
        ImageView dropImageView;
        TextView titleLabel;
        TextView descriptLabel;
    }
}
