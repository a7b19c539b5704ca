package com.pritatra.qtaiwan.tabbarcontrollers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.pritatra.qtaiwan.R;

public class ShareMessageDialogFragment extends DialogFragment
{
	public interface ShowMessageDialogFragmentDelegate
	{
		void didClickLineImageButton();
		void didClickLineTextButton();
		void didClickMailButton();
		void didClickDismissButton();
	}
	
	private ShowMessageDialogFragmentDelegate delegate;
	
	private ImageButton lineTextButton;
	private ImageButton lineImageButton;
	private ImageButton mailButton;
	private ImageButton dismissButton;
	
	public static <T extends ShowMessageDialogFragmentDelegate> ShareMessageDialogFragment newDialogFragment( T delegate )
	{
		ShareMessageDialogFragment dialogFragment = new ShareMessageDialogFragment();
		dialogFragment.delegate = delegate;
		
		return dialogFragment;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View rootView = inflater.inflate(R.layout.show_message_dialogfragment, null);
        
        lineTextButton = (ImageButton)rootView.findViewById(R.id.imageButton_share_line_text);
        lineImageButton = (ImageButton)rootView.findViewById(R.id.imageButton_share_line_image);
        mailButton = (ImageButton)rootView.findViewById(R.id.imageButton_share_mail);
        dismissButton = (ImageButton)rootView.findViewById(R.id.imageButton_dismiss);
        
        lineTextButton.setOnClickListener(imageButtonCickListener);
        lineImageButton.setOnClickListener(imageButtonCickListener);
        mailButton.setOnClickListener(imageButtonCickListener);
        dismissButton.setOnClickListener(imageButtonCickListener);
        
        // Inflate and set the layout for the dialog
        builder.setView(rootView);
        
     // Create the AlertDialog object and return it
        return builder.create();
    }
	
	View.OnClickListener imageButtonCickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			// Re-created by the system (on a rotation) the dialog has lost its delegate, and the
			// app starts again from its root page, so a tap only closes it.
			if( delegate == null )
			{
				dismiss();
			}
			else if( v == lineImageButton )
			{
				delegate.didClickLineImageButton();
			}
			else if( v == lineTextButton )
			{
				delegate.didClickLineTextButton();
			}
			else if( v == mailButton )
			{
				delegate.didClickMailButton();
			}
			else if( v == dismissButton )
			{
				delegate.didClickDismissButton();
			}
			
		}
	};
}
