/*
 * Lays out the status row: the DLNA name at the left, the battery icon at the right, centred
 * vertically, and the remaining-shot count just left of the battery. Both text items get the full
 * row height, the given pixel text size and the same top margin, so their text lines up. The
 * setters hand values to these children; setPictureRemain also formats the count or hides it.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;
import com.zennolor.avc.cng.lumixremote1.widget.IndBattery;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableRelativeLayout;
import com.zennolor.avc.cng.lumixremote1.widget.RelativeLayoutable;
import com.zennolor.avc.cng.lumixremote1.widget.TextObject;

public class BottomOfViewNoZoom extends RelatableRelativeLayout {

	private TextObject mDlnaName;
	private IndBattery mIndBattery;
	private TextObject mIndRemainShot;
	
	/**
	 * Value reported when the remaining count is unknown; it hides the count instead of showing
	 * it.
	 */
	private static final int CAPTURE_REMAIN_ERR = -1;
	/**
	 * Largest count shown as is; anything above is shown capped with a plus sign.
	 */
	private static final int CAPTURE_REMAIN_MAX = 99999;
	private static final String CAPTURE_REMAIN_CODE = "+";
	
	/**
	 * Text last written to the remaining-shot view.
	 */
	private String mRemain;
	
	public BottomOfViewNoZoom(Context context) {
		super(context);
	}

	public BottomOfViewNoZoom(Context context, int width, int height, int textSize) {
		
		super(context, width, height);
		
		mDlnaName = new TextObject(context);
		mDlnaName.setHeight(height);
		mDlnaName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mDlnaName.setPosition(RelativeLayoutable.PARENT_LEFT);
		mDlnaName.setMargin(RelativeLayoutable.MARGIN_TOP, CoordManager.getY(CommonCoord.IND_DLNA_NAME_MARGIN));
		addView(mDlnaName, mDlnaName.getLayoutParams());
		
		mIndBattery = new IndBattery(
				context, 
				CoordManager.getX(CommonCoord.BATTERY_ICON_WIDTH), 
				CoordManager.getY(CommonCoord.BATTERY_ICON_HEIGHT)
			);
		mIndBattery.setPosition(RelativeLayoutable.PARENT_RIGHT);
		mIndBattery.setPosition(RelativeLayoutable.PARENT_CENTER_VERTICAL);
		addView(mIndBattery, mIndBattery.getLayoutParams());
		
		mIndRemainShot = new TextObject(context);
		mIndRemainShot.setHeight(height);
		mIndRemainShot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Sits to the left of the battery icon, IND_REMAIN_SHOT away from it.
		mIndRemainShot.setPosition(RelativeLayoutable.LEFT_OF,mIndBattery,CoordManager.getY(CommonCoord.IND_REMAIN_SHOT));
		mIndRemainShot.setMargin(RelativeLayoutable.MARGIN_TOP, CoordManager.getY(CommonCoord.IND_DLNA_NAME_MARGIN));
		addView(mIndRemainShot, mIndRemainShot.getLayoutParams());
	}
	
	public void setBattery(int level) {
		mIndBattery.setLevel(level);
	}
	
	public void setPictureRemain(int remain) {
		// The view is hidden rather than cleared, so the previous text stays in it until a valid
		// count arrives.
		if(remain == CAPTURE_REMAIN_ERR) {
			mIndRemainShot.setVisibility(View.INVISIBLE);
		}else {
			// Example: 1234 shows "1234", while 100000 shows "+99999".
			if(remain <= CAPTURE_REMAIN_MAX) {
				mRemain = String.valueOf(remain);
			}else {
				mRemain = CAPTURE_REMAIN_CODE + String.valueOf(CAPTURE_REMAIN_MAX);
			} 
			mIndRemainShot.setVisibility(View.VISIBLE);
			mIndRemainShot.setText(mRemain);
		}
		
	}
	
	public void setDlnaName(String name) {
		mDlnaName.setText(name);
	}
}
