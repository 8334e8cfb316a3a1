/*
 * An ImageButton with no background and no padding that shows one drawable at rest and another
 * while pressed. setFigureImageResource stores both ids and shows the rest image. onTouchEvent
 * swaps the images on press and again on release or cancel, then passes the event on.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FigureButton extends ImageButton {

	//	############################################################################################
	//	Member variables
	//	############################################################################################	
	private int mOnUpImg;
	private int mOnDownImg;

	//	############################################################################################
	//	Methods
	//	############################################################################################
	//	Constructor
	public FigureButton(Context context) {
		super(context);
		setBackgroundResource(0);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setPadding(0, 0, 0, 0);
	}

	public FigureButton(Context context, int onUpImg, int onDownImg) {
		super(context);
		setBackgroundResource(0);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setPadding(0, 0, 0, 0);

		setFigureImageResource(onUpImg, onDownImg);
	}

	/**
	 * Shows the rest image at once, whatever image was showing before.
	 */
	public void setFigureImageResource(int onUpImg, int onDownImg) {
		mOnUpImg = onUpImg;
		mOnDownImg = onDownImg;

		setImageResource(mOnUpImg);
	}

	@Override
	//	Called when touched.
	public boolean onTouchEvent(MotionEvent event) {
		//	Change button images
		if (isEnabled() && mOnUpImg != 0 && mOnDownImg != 0) {
			// No swap happens when the button is disabled or when either id is 0. Both ids stay 0
			// until setFigureImageResource runs, so a button made with the plain constructor never
			// changes image on touch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setImageResource(mOnDownImg);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				setImageResource(mOnUpImg);
			}
		}
		// Always hands the event to ImageButton, so click and pressed-state handling still run.
		return super.onTouchEvent(event);
	}
}
