/*
 * An ImageButton that passes the first tap to an OnClickLimitListener and ignores further taps
 * until a Handler loop has run twice, about one second later. clickLimit being non-null is the
 * state that means "locked". localClickListener, startLimitTimer and the clickEvent runnable all
 * read and write clickLimit and counter.
 */
package com.pritatra.qtaiwan.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class GSImageButton extends ImageButton {

	private Handler clickLimit = null;
    /**
     * 0 before clickEvent first runs, 1 afterwards. Only the run that finds 1 ends the lock.
     */
    private int counter = 0;

	public GSImageButton(Context context) {
		super(context);
		
	}

	public GSImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public GSImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
       /*
        *  限制客戶端按下ImageButton的Onclick功能，需要sleep後才可再按。
       * */
       private OnClickLimitListener mClickListener;
       private OnClickListener localClickListener = new OnClickListener(){
               public void onClick(View v){
                            // A non-null clickLimit means a lock is running, so the tap is
                            // dropped.
                            if(clickLimit == null ){
                                clickLimit = new Handler();
                                counter = 0;   
                                startLimitTimer();  //first clicked                                
                            }
               }
        };
        public interface OnClickLimitListener {
	        public void onClick(GSImageButton v);
		}
                
       public void addClickLimitListener(OnClickLimitListener clickListener){	    
	        // Passing the listener that is already set does nothing. Any other listener replaces
	        // the old one and installs localClickListener as the button's click handler.
	        if(clickListener != mClickListener)
	        {
	            mClickListener = clickListener;
	            setOnClickListener(localClickListener);
	        }
       }
       //Fires the listener once, then blocks further clicks until clickEvent has run a second time (about 1 second)
       private void startLimitTimer(){
            if(counter == 0 && mClickListener != null){
                mClickListener.onClick(GSImageButton.this);
                clickLimit.post(clickEvent);
            }
       }       
       Runnable clickEvent = new Runnable() {
            @Override
            public void run() {	
                // On the first run counter is 0 and this block is skipped. The delayed second run
                // finds 1 and sets clickLimit to null, which unlocks the button.
                if(counter > 0){
                    counter = 0;
                    clickLimit.removeCallbacks(clickEvent);
                    clickLimit = null;
                }    
                counter++;

                // After unlocking, clickLimit is null, so the loop stops instead of posting itself
                // again.
                if(clickLimit != null) {
                    clickLimit.postDelayed(this, 1000);
                }

	       }

        };	
	
	
	
}
