/*
 * Shows a list of text choices in a dialog and reports the tapped position to a fragment that
 * implements ActionBarMenuDelegate. The menu is both data source and delegate of a GSListView
 * inside an AlertDialog: the row count and row text come from the stored title list, and a tapped
 * row sends its index and then closes the dialog. The delegate is kept as the target fragment, so
 * onCreateDialog finds it again after the system re-creates the menu; title, style and items come
 * back through the saved-state Bundle.
 */
package com.pritatra.qtaiwan.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.ArrayList;
import java.util.List;

/**Dialog menu listing button items; the DialogStyle decides whether it shows
 * as a bottom action sheet or a centered pop-up.
 * Subclasses call init() with the delegate fragment and a style,
 * then setMenuTitle() and setButtonItems(),
 * then showActionBarMenu().*/
public abstract class ActionBarMenu extends DialogFragment implements GSListView.GSListViewDataSource, GSListView.GSListViewDelegate{
	//Fragment tag
	private static final String Tag = "DialogEditor";
	/**
	 * Its only constant is Items. listViewNumberOfRows(listView, section) sums one block per
	 * ordinal, so the list has exactly one block, and a row's index is its position in
	 * mButtonTitles.
	 */
	private enum ListViewBlock {
		Items;
	}
	/**
	 * The row view, inflated from actionbarmenu_cell. Built rows come back as convertView and are
	 * reused.
	 */
	static class ActionButtonItemView extends FrameLayout {
		public TextView titleLabel;
		private View mContentView;

		public ActionButtonItemView(final Context context) {
			super(context);
			mContentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbarmenu_cell, this, true);
			titleLabel = (TextView) mContentView.findViewById(R.id.titleTextView);
		}
	}

	public static enum DialogStyle{
		ActionSheet, CenterPopUp
	}
	
	//UI Control - Components/ImageView/Label /...
	private Activity mActivity;
	/**
	 * Set by init or restored in onCreateDialog. onStart picks the animation from it and
	 * onCreateDialog picks the window gravity.
	 */
	private DialogStyle dialogStyle;
	private FragmentManager mFragmentManager;
	/**
	 * Row i shows element i, and tapping row i reports i to the delegate.
	 */
	private List<String> mButtonTitles = new ArrayList<String>();
	private GSListView mListView;
	private String mTitle;
	private TextView mTitleTextView;
	//Delegate
	private ActionBarMenuDelegate mDelegate;

    /**Sets the delegate fragment as target fragment for the click callback.*/
	protected <T extends GSFragment & ActionBarMenuDelegate> void init(T delegate, DialogStyle style){
		dialogStyle = style;
		this.setTargetFragment(delegate, 0);
		// showActionBarMenu shows the dialog through this manager, so init must run first. The
		// manager is not saved in the Bundle.
		mFragmentManager = delegate.getFragmentManager();
    }
	
	//For PopUp Animation
	@Override
    public void onStart() {
        super.onStart();
        // The check skips the window work when the fragment has no dialog.
        if(getDialog() != null){
	        switch(dialogStyle){
	        	case ActionSheet:
	  	        	// Only ActionSheet gets the slide animation; CenterPopUp keeps the default
	  	        	// one.
	  	        	getDialog().getWindow().setWindowAnimations(R.style.ActionBarMenuAnimation);
	        	default:
	        		break;
	        }
        }
    }

    /**
     * Set to true by showActionBarMenu and back to false by onDismiss, whether the dialog closes
     * by a row tap, the negative button or outside the menu.
     */
    private boolean isShowing;
	public boolean isShowing(){
		return isShowing;
	}
	
    @Override
    public void onDismiss(DialogInterface dialog){
    	isShowing = false;
        super.onDismiss(dialog);
    }
    
    public void dismiss(){
    	super.dismiss();
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A menu the system re-creates (e.g. on rotation) gets no init(), so it takes these back.
		outState.putSerializable("dialogStyle", dialogStyle);
		outState.putString("title", mTitle);
		outState.putStringArrayList("buttonTitles", new ArrayList<String>(mButtonTitles));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Restores the values that onSaveInstanceState stored, so a menu rebuilt without init
		// still has its style, title and items.
		if(savedInstanceState != null){
			dialogStyle = (DialogStyle) savedInstanceState.getSerializable("dialogStyle");
			mTitle = savedInstanceState.getString("title");
			mButtonTitles = savedInstanceState.getStringArrayList("buttonTitles");
		}
		Fragment targetFragment = this.getTargetFragment();
		// If the target fragment is not an ActionBarMenuDelegate, mDelegate stays null and a tap
		// only closes the dialog.
		if(targetFragment instanceof ActionBarMenu.ActionBarMenuDelegate){
			mDelegate = (ActionBarMenu.ActionBarMenuDelegate)targetFragment;
		}
		// mActivity is set in onAttach, which the fragment lifecycle runs before onCreateDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(null);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.layout_actionbarmenu, null);
		
        builder.setView(contentView);
		mTitleTextView = (TextView)contentView.findViewById(R.id.textView_menuTitle);
		mListView = (GSListView)contentView.findViewById(R.id.menuItems);
		// setDataSource creates the list's adapter, so it must come before the reloadData call
		// below.
		mListView.setDataSource(this);
		mListView.setDelegate(this);
		// With a null listener the button only closes the dialog, and onDismiss still runs.
		builder.setNegativeButton("取消", null);
		mTitleTextView.setText(mTitle);
		
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        
        // ActionSheet pins the window to the bottom edge and CenterPopUp centers it.
        switch(dialogStyle){
	        case ActionSheet:
	        	wlp.gravity = Gravity.BOTTOM;
	        	break;
	        case CenterPopUp:
	        	wlp.gravity = Gravity.CENTER;
	        default:
	        	break;
        }
        window.setAttributes(wlp);
		dialog.show();
		try{
			// Refreshes the rows so the list reads the current mButtonTitles. An exception here is
			// printed and the dialog is still returned.
			mListView.reloadData();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return dialog;
	}
	
	//API
	//Basic: setMenuTitle("title") 			-> need to Call before showActionBarMenu() 
	//Basic: setButtonItems(items)			-> need to Call before showActionBarMenu()
	//Basic: didClickItemAtIndex(index)		-> need to implement from delegate call back,
	//		 the index is same with items'.
	//Basic: showActionBarMenu()

    public void setMenuTitle(String _title){
    	mTitle = _title;
    }
    public void setButtonItems(List<String> buttonTitles){
    	mButtonTitles = new ArrayList<String>();
    	mButtonTitles = buttonTitles;
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}    

    public void showActionBarMenu(){
    	isShowing = true;
    	// Tag is the name under which the fragment manager registers this dialog.
    	show(mFragmentManager, Tag);
    }
    
    //Delegate by callback indexPath
	@Override
	public void listViewDidSelectRow(GSListView listView, GSIndexPath indexPath) {
		//Report if delegate is set.
		if(mDelegate != null){
			// With one section, no header and one block, indexPath.index is the position in
			// mButtonTitles. For example, tapping the third row reports 2.
			mDelegate.didClickItemAtIndex(indexPath.index);
		}
        // The dialog closes after every tap, with or without a delegate.
        this.dismiss();
	}

	@Override
	public boolean showSectionHeaderInListView(GSListView listView, int section) {
		return false;
	}

	@Override
	public View listViewViewForHeaderInSection(GSListView listView, int section) {
		return null;
	}

	@Override
	public int listViewNumberOfRows(GSListView listView, int section) {
		//Sum the rows of all blocks
		int numberOfRows = 0;
	    // With the single Items block and 3 titles, the loop runs once and returns 3.
	    for(ListViewBlock listViewBlock : ListViewBlock.values()){
	    	 numberOfRows = numberOfRows + listViewNumberOfRows(listView, listViewBlock.ordinal(), section);
	    }
	    return numberOfRows;
	}

	@Override
	public View listViewItemViewForRow(GSListView listView, GSIndexPath indexPath, View convertView, ViewGroup parent) {
		ActionButtonItemView itemView;
		// A new row view is built only when the list has none to recycle; a recycled view just
		// gets new text.
		if(convertView == null){
			itemView = new ActionButtonItemView(getActivity());
		}else{
			itemView = (ActionButtonItemView)convertView;
		}
		itemView.titleLabel.setText(mButtonTitles.get(indexPath.index));
		return itemView;
	}

	@Override
	public int listViewNumberOfRows(GSListView listView, int block, int section) {
		// Each block reports the full title count. Because Items is the only block, that count is
		// also the total.
		return mButtonTitles.size();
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
	
	public interface ActionBarMenuDelegate{
    	void didClickItemAtIndex(Integer _index);
    }
}
