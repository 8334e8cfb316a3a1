/*
 * A horizontal bar pinned to the parent bottom that holds the Rec and Setup mode buttons. Each
 * button sits centered in its own weighted wrapper, so the two share the width equally. The button
 * for the current mode shows its selected image in both states and is disabled. Clicks on the
 * enabled buttons go to a single Listener.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;

public class ModeButtons extends RelatableLinearLayout implements View.OnClickListener {

	//*********************************************************************************************
	//	Member Constants
	//*********************************************************************************************
	public static final int MODE_REC = 0;
	public static final int MODE_PLAY = 1;
	public static final int MODE_COPY = 2;
	public static final int MODE_SETUP = 3;
	
	//*********************************************************************************************
	//	Member Interfaces
	//*********************************************************************************************
	public interface Listener {
		public void onRecButtonClicked();
		public void onSetupButtonClicked();
	}
	
	//*********************************************************************************************
	//	Member Variables
	//*********************************************************************************************
	private Listener mListener;
	private final FigureButton mRecButton;
	private final FigureButton mSetupButton;
	
	
	//*********************************************************************************************
	//	Methods
	//*********************************************************************************************
	private FigureButton addButton(Context context, int upImage, int downImage, int settingImage, boolean isCurrent) {
		// Builds one button, wraps it and appends the wrapper to this layout. It returns the
		// button so onClick can tell which one was pressed.
		FigureButton btn = new FigureButton(context);
		//	Current mode needs different image from other modes.
		if (isCurrent) {
			// With the same image for up and down, a touch gives no visual change, and disabling
			// the button also stops its click.
			btn.setFigureImageResource(settingImage, settingImage);
			btn.setEnabled(false);
		} else {
			btn.setFigureImageResource(upImage, downImage);
		}
		btn.setOnClickListener(this);
		
		LinearLayout l = new LinearLayout(context);
		// Weight 1 splits any spare width evenly between the wrappers.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				CoordManager.getX(CommonCoord.MODE_BUTTON_WIDTH), 
				CoordManager.getY(CommonCoord.MODE_BUTTON_HEIGHT),
				1.0f);
		l.setGravity(Gravity.CENTER);
		l.addView(btn);
		addView(l, params);
		
		return btn;
	}
	
	//	Constructor
	public ModeButtons(Context context, int nowMode) {
		super(context);
		
		setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setOrientation(LinearLayout.HORIZONTAL);
		setPosition(PARENT_BOTTOM);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.mode_buttons_bg);

		//	Create and add buttons
		mRecButton = addButton(context, 
					R.drawable.cmn_mode_btn_rec, R.drawable.cmn_mode_btn_rec_down, R.drawable.cmn_mode_btn_rec_selected, nowMode == MODE_REC);
		// Setup uses its pressed image as its selected image. Modes other than REC and SETUP leave
		// both buttons enabled.
		mSetupButton = addButton(context, 
					R.drawable.cmn_mode_btn_setup, R.drawable.cmn_mode_btn_setup_down, R.drawable.cmn_mode_btn_setup_down, nowMode == MODE_SETUP);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns click routing off.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener, clicks are dropped.
		if (mListener != null) {
			// Matches on the identity of the button views, since View does not override equals.
			if (v.equals(mRecButton)) {
				mListener.onRecButtonClicked();
			} else if (v.equals(mSetupButton)) {
				mListener.onSetupButtonClicked();
			}
		}
	}
}
