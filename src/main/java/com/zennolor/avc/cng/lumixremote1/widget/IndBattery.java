package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraStatus;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Battery indicator. Level 0 blinks between two images once per second, level -2 hides the view,
 * and levels 1 to 3 show a fixed image.
 */
public class IndBattery extends ImageObject {

	//*********************************************************************************************
	//	Member Constants
	//*********************************************************************************************	
	private static final int BLINK_INTERVAL = 1000;
	private static final int BLINK_OFF = 0;
	private static final int BLINK_ON = 1;

	//*********************************************************************************************
	//	Member Variables
	//*********************************************************************************************	
	private int mLevel = CameraStatus.BATTERY_INVALID;	//	Battery remaining power level.
	private int mVisibility = VISIBLE;	//	The visibility specified by setVisibility().
	private Timer mBlinkTimer;
	private Handler mHandler;
	/**
	 * Toggled on the timer thread and read on the handler's thread when updateVisibility() runs.
	 */
	private int mBlinkTurn = BLINK_ON;

	
	//*********************************************************************************************
	//	Methods
	//*********************************************************************************************
	//	Constructor
	public IndBattery(Context context) {
		super(context);
		init();
	}

	public IndBattery(Context context, int width, int height) {
		super(context, width, height);
		init();
	}
	
	//	Updates visibility of the View.
	//	Visible when mLevel is 0,1,2. Invisible when mLevel is -2.
	//	Otherwise the visibility specified by setVisibility() is used.
	private void updateVisibility() {
		//	Default value
		int visibility = mVisibility;
		if (mLevel == CameraStatus.BATTERY_AC) {
			visibility =  INVISIBLE;
		} else if (mLevel == CameraStatus.BATTERY_EMPTY || mLevel == CameraStatus.BATTERY_LEVEL1
				|| mLevel == CameraStatus.BATTERY_LEVEL2) {
			visibility =  VISIBLE;
		}
		
		//	In case mLevel==0, it blinks.
		if (mLevel == CameraStatus.BATTERY_EMPTY) {
			if (mBlinkTurn == BLINK_ON) {
				setImageObjResourceId(R.drawable.cmn_battery_empty);
			} else {
				setImageObjResourceId(R.drawable.cmn_battery_red);
			}
		}
		
		//	Compare to the current visibility and update if necessary.
		int oldVisibility = super.getVisibility();
		super.setVisibility(visibility);
		
		//	In case of becoming visible from invisible, requestLayout() is needed.
		if (oldVisibility == INVISIBLE && visibility == VISIBLE) {
			requestLayout();
		}
	}
	
	//	Start blinking when mLevel is 0.
	private void startBlink() {
		if (mBlinkTimer == null) {
			// The null check keeps repeated calls from starting a second timer while one is
			// already blinking.
			mBlinkTimer = new Timer("BatteryBlinkTimer");
			// The first toggle comes after one interval, then one every 1000 ms.
			mBlinkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					//	Change blink flag.
					if (mBlinkTurn == BLINK_ON) {
						mBlinkTurn = BLINK_OFF;
					} else {
						mBlinkTurn = BLINK_ON;
					}
					// The timer runs on its own thread, so the view update is posted to the thread
					// that created mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateVisibility();
						}
					});
				}
			}, BLINK_INTERVAL, BLINK_INTERVAL);
		}
	}
	
	//	Stop blinking when mLevel is not 0.
	private void stopBlink() {
		mLevel = CameraStatus.BATTERY_INVALID;
		if (mBlinkTimer != null) {
			mBlinkTimer.cancel();
			mBlinkTimer.purge();
			mBlinkTimer = null;
			// Reset so the next blink period starts on the empty image.
			mBlinkTurn = BLINK_ON;
			updateVisibility();
		}
	}
	
	private void init() {
		// The handler binds to the thread that runs the constructor, so the view must be
		// constructed on the UI thread for the blink updates to reach it.
		mHandler = new Handler();
		
		setMargin(MARGIN_RIGHT, CoordManager.getX(CommonCoord.BATTERY_RIGHT_MARGIN));
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	//	Sets the battery level indication.
	//		level: -2 (none), or 0 (empty) to 3 (full).
	public void setLevel(int level) {
		//	No need to keep processing if mLevel is not changed.
		if (mLevel != level) {
			// Every level other than 0 stops blinking, including levels that are rejected below.
			// stopBlink resets mLevel, so the new level is stored after it.
			if (level == CameraStatus.BATTERY_EMPTY) {
				startBlink();
			} else {
				stopBlink();
			}
			mLevel = level;
			
			switch (level) {
			case CameraStatus.BATTERY_FULL:
				setImageObjResourceId(R.drawable.cmn_battery_full);
				break;
			case CameraStatus.BATTERY_LEVEL2:
				setImageObjResourceId(R.drawable.cmn_battery_2);
				break;
			case CameraStatus.BATTERY_LEVEL1:
				setImageObjResourceId(R.drawable.cmn_battery_1);
				break;
				//	In case of empty, the image is set in updateVisibility.
			case CameraStatus.BATTERY_EMPTY:
				break;
			case CameraStatus.BATTERY_AC:
				break;
			// Rejected levels return without refreshing the image or the visibility.
			default:
				Dbg.i("IndBattery", "Illegal level");
				return;
			}

			updateVisibility();
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Remembered so updateVisibility() can fall back to it when the level does not force
		// visibility.
		mVisibility = visibility;
		updateVisibility();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels the timer so it stops posting updates once the view has left the window.
		stopBlink();
	}
}
