/*
 * Bottom strip of the live view that swaps between two child layouts: the status row (name,
 * battery, remaining shots) and the zoom ratio indicator. setZoom shows the zoom layout as soon as
 * a touch starts and, on release, schedules a Timer that after 3000 ms posts back through a
 * Handler to restore the status row. mView records which layout is attached, and switching only
 * starts once setInfo has supplied stream info. zoomDisconnected cancels any pending restore and
 * shows the status row at once.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.zennolor.avc.cng.lumixremote1.cameraservice.ILiveStreamListener;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class BottomOfView extends RelatableRelativeLayout {
	
	private boolean mTouch = false;
	private boolean mView = false;
	
	private BottomOfViewNoZoom mBottomOfViewNoZoom;
	private RelativeLayout mZoomLayout;
	private RelativeLayout mNoZoomLayout;
	private IndZoomRatio mIndZoomRatio;
	
	private ILiveStreamListener.LiveStreamInfo mInfo;
	private Timer mTimer;

	public BottomOfView(Context context) {
		super(context);
	}
	
	public BottomOfView(Context context, int width, int height, int textSize) {
		
		super(context, width, height);
		
		mZoomLayout = new RelativeLayout(context);
		mNoZoomLayout = new RelativeLayout(context);
		
		mBottomOfViewNoZoom = new BottomOfViewNoZoom(context, width, height, textSize);
		mNoZoomLayout.addView(mBottomOfViewNoZoom, mBottomOfViewNoZoom.getLayoutParams());
		
		mIndZoomRatio = new IndZoomRatio(context, width, height);
		mZoomLayout.addView(mIndZoomRatio, mIndZoomRatio.getLayoutParams());

		addView(mNoZoomLayout);
	}
	
	public void setZoom(boolean touch) {
		
		// Only a change of touch state acts, and mTouch is left unchanged while no info is set, so
		// calls before setInfo are ignored.
		if (mTouch != touch) {
			if (mInfo != null) {
				// The Handler binds to the calling thread's Looper; the Timer fires on its own
				// thread, so the view swap is posted back here.
				Handler handler = new Handler();
				
				if (touch) {
					// Cancels a pending restore, so a release followed by a new touch within 3 s
					// keeps the zoom layout shown.
					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
					}
					if (mView == false) {
						removeView(mNoZoomLayout);
						addView(mZoomLayout);
						mView = true;
					}
				} else if (!touch)
				{
					// Example: released at time t with no new touch, the status row returns at t +
					// 3 s.
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mView == true) {
										removeView(mZoomLayout);
										addView(mNoZoomLayout);
										mView = false;
									}
								}
							});
						}
					}, 3000);
				}
				
				mTouch = touch;
			}
		}
	}
	
	public void zoomDisconnected() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			// Cleared so a later touch does not cancel a timer that is already gone.
			mTimer = null;
		}
		if (mView) {
			this.removeView(mZoomLayout);
			this.addView(mNoZoomLayout);
			mView = false;
		}
	}
	
	public void setBattery(int level) {
		mBottomOfViewNoZoom.setBattery(level);
	}
	
	public void setPictureRemain(int remain) {
		mBottomOfViewNoZoom.setPictureRemain(remain);
	}
	
	public void setDlnaName(String name) {
		mBottomOfViewNoZoom.setDlnaName(name);
	}
	
	public void setInfo(ILiveStreamListener.LiveStreamInfo info, boolean focus) {
		mInfo = info;
		mIndZoomRatio.setInfo(mInfo, focus);
	}
	public void infoCheckAvailable() {
		mIndZoomRatio.infoCheckAvailable();
	}
	
	public void zoomBarMemberClear() {
		mIndZoomRatio.zoomBarMemberClear();
	}

}
