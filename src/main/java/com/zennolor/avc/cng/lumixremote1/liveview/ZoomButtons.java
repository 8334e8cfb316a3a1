/*
 * Builds a vertical zoom control of tele and wide indicators, a guide bar, four zoom buttons and a
 * slider, and turns touches on them into ZoomListener calls. onTouch handles press, drag and
 * release. Presses and drags pick a zoom mode through zoomCommand, which passes on only changes of
 * mode, while moveSlideBtn repositions the slider. The class is its own Handler: MSG_SCROLL_MODE
 * messages step the slider toward a pressed button, and MSG_AUTO_MODE messages step it back to its
 * rest slot between the in and out buttons. mMoving is shared by the touch and message code to
 * tell whether the slider must go back.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;
import com.zennolor.avc.cng.lumixremote1.widget.ImageObject;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableFigureButton;
import com.zennolor.avc.cng.lumixremote1.widget.RelativeLayoutable;

import java.util.TimerTask;

/**
 * The implicit no-argument Handler constructor binds to the Looper of the thread that creates this
 * object. That thread also adds the views, so the slider steps run on it.
 */
public class ZoomButtons extends Handler implements View.OnTouchListener {

	private TimerTask mTimerTask;
	private ZoomListener mZoomListener;

	private int mIndHeight = 0;
	private int mButtonHeight = 0;
	private int mButtonWidth = 0;

	private RelatableFigureButton mSlideBtn;

	private RelatableFigureButton mZoomBtnFstOut;
	private RelatableFigureButton mZoomBtnNmlOut;
	private RelatableFigureButton mZoomBtnNmlIn;
	private RelatableFigureButton mZoomBtnFstIn;

	private ImageObject mTobject;
	private ImageObject mWobject;

	private ImageObject mGuideBar;

	/**
	 * Last drag direction, UP_DIRECTION or DOWN_DIRECTION; -1 until the first move event.
	 */
	private int mCurrentDirection = -1;
	/**
	 * Gap added to NmlIn's bottom to get the slider's rest position; at 0 the rest top equals that
	 * bottom.
	 */
	private static final int BUTTON_INTERVAL = 0;
	private static final int DOWN_DIRECTION = 0;
	private static final int UP_DIRECTION = 1;

	/**
	 * True while the slider is away from rest or heading to a button. Release and setSlideBtn send
	 * it home only when this is set, and auto mode clears it on arrival.
	 */
	private boolean mMoving = false;
	/**
	 * Negative half a button height; isInBtnArea adds it so the test point is the slider's middle,
	 * not its edge.
	 */
	private int mExtraArea = 0;

	/**
	 * Last clamped slider top from a drag, in parent coordinates. The next move event compares
	 * against it to pick the direction.
	 */
	private float mSlideY = 0;
	/**
	 * Last touch x within the touched view; a negative value means the finger is left of that
	 * view's left edge.
	 */
	private float mSlideX = -1f;

	/**
	 * Auto mode returns the slider to rest; scroll mode moves it to the button carried in msg.obj.
	 */
	private static final int MSG_AUTO_MODE = 0;
	private static final int MSG_SCROLL_MODE = 1;

	/**
	 * Height is split into six button heights: half a button for each indicator and five for the
	 * guide bar. The guide bar spans FstIn, NmlIn, an empty rest slot, NmlOut and FstOut. For
	 * example, Height 600 gives buttons 100 tall and 70 wide, indicators 56 wide and 50 tall, and
	 * mExtraArea -50.
	 */
	ZoomButtons(Context context, ViewGroup layout, int Height) {

		mButtonHeight = Height / 6;
		mButtonWidth = mButtonHeight * 7 / 10;

		mIndHeight = mButtonHeight / 2;

		mExtraArea = -mButtonHeight / 2;
		// Indicator(T)
		mTobject = new ImageObject(context, mButtonWidth * 4 / 5, mIndHeight);
		mTobject.setImageObjResourceId(R.drawable.zin_ind);
		mTobject.setPadding(CoordManager.getY(CommonCoord.ZOOM_TELE_WIDE_PADDING), 0, 0, 0);
		mTobject.setPosition(RelativeLayoutable.PARENT_TOP);
		mTobject.setPosition(RelativeLayoutable.PARENT_RIGHT);
		mTobject.setMargin(RelativeLayoutable.MARGIN_RIGHT, CoordManager.getY(CommonCoord.ZOOM_MARGIN));

		layout.addView(mTobject, mTobject.getLayoutParams());

		// guide bar
		mGuideBar = new ImageObject(context, mButtonWidth,
				mButtonHeight * 5);
		mGuideBar.setBackgroundResource(R.drawable.zoom_guide);
		mGuideBar.setScaleType(ImageView.ScaleType.FIT_XY);
		mGuideBar.setPosition(RelativeLayoutable.BOTTOM_SIDE, mTobject, 0);

		layout.addView(mGuideBar, mGuideBar.getLayoutParams());

		// Fast IN btn
		mZoomBtnFstIn = new RelatableFigureButton(context, mButtonWidth,
				mButtonHeight);
		mZoomBtnFstIn.setFigureImageResource(R.drawable.zin_fast_n,
				R.drawable.zin_fast_n);
		mZoomBtnFstIn.setPosition(RelativeLayoutable.BOTTOM_SIDE, mTobject, 0);
		mZoomBtnFstIn.setOnTouchListener(this);
		layout.addView(mZoomBtnFstIn, mZoomBtnFstIn.getLayoutParams());

		// Normal IN btn
		mZoomBtnNmlIn = new RelatableFigureButton(context, mButtonWidth,
				mButtonHeight);
		mZoomBtnNmlIn.setFigureImageResource(R.drawable.zin_n, R.drawable.zin_n);
		mZoomBtnNmlIn.setPosition(RelativeLayoutable.BOTTOM_SIDE, mZoomBtnFstIn, 0);
		mZoomBtnNmlIn.setOnTouchListener(this);
		layout.addView(mZoomBtnNmlIn, mZoomBtnNmlIn.getLayoutParams());

		// Normal OUT btn
		mZoomBtnNmlOut = new RelatableFigureButton(context, mButtonWidth,
				mButtonHeight);
		mZoomBtnNmlOut.setFigureImageResource(R.drawable.zout_n,
				R.drawable.zout_n);
		// The extra mButtonHeight leaves the empty slot between the in and out buttons that the
		// slider fills at rest.
		mZoomBtnNmlOut.setPosition(RelativeLayoutable.BOTTOM_SIDE, mZoomBtnNmlIn,
				BUTTON_INTERVAL + mButtonHeight);
		mZoomBtnNmlOut.setOnTouchListener(this);
		layout.addView(mZoomBtnNmlOut, mZoomBtnNmlOut.getLayoutParams());

		// Fast OUT btn
		mZoomBtnFstOut = new RelatableFigureButton(context, mButtonWidth,
				mButtonHeight);
		mZoomBtnFstOut.setFigureImageResource(R.drawable.zout_fast_n,
				R.drawable.zout_fast_n);
		mZoomBtnFstOut.setPosition(RelativeLayoutable.BOTTOM_SIDE, mZoomBtnNmlOut,
				0);
		mZoomBtnFstOut.setOnTouchListener(this);
		layout.addView(mZoomBtnFstOut, mZoomBtnFstOut.getLayoutParams());

		// Indicator(W)
		mWobject = new ImageObject(context, mButtonWidth * 4 / 5, mIndHeight);
		mWobject.setImageObjResourceId(R.drawable.zout_ind);
		mWobject.setPosition(RelativeLayoutable.BOTTOM_SIDE, mZoomBtnFstOut, 0);
		mWobject.setPadding(CoordManager.getY(CommonCoord.ZOOM_TELE_WIDE_PADDING), 0, 0, 0);
		layout.addView(mWobject, mWobject.getLayoutParams());
		
		// Slide Btn
		mSlideBtn = new RelatableFigureButton(context, mButtonWidth, mButtonHeight);
		mSlideBtn.setFigureImageResource(R.drawable.zslider_n,
				R.drawable.zslider_p);
		// Placed with the same stacking call as the buttons, relative to NmlIn with offset 0, so
		// the slider starts in the rest slot.
		mSlideBtn.setPosition(RelativeLayoutable.BOTTOM_SIDE, mZoomBtnNmlIn, 0);
		mSlideBtn.setOnTouchListener(this);
		layout.addView(mSlideBtn, mSlideBtn.getLayoutParams());
	}

	public void setZoomButtonsListener(ZoomListener listener) {
		mZoomListener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// The slider's current top in layout coordinates.
		int slideBtnTop = mSlideBtn.getTop();
		float basePos = 0;

		if (msg.what == MSG_AUTO_MODE) {
			// A queued scroll step would pull against the return, so auto mode drops any pending
			// MSG_SCROLL_MODE first.
			removeMessages(MSG_SCROLL_MODE);
			basePos = mZoomBtnNmlIn.getBottom()
					+ BUTTON_INTERVAL;

			// Moves 35 px per message and reposts with no delay. On reaching basePos it snaps
			// there and clears mMoving, and the chain ends when a message finds the top already at
			// basePos. For example, top 50 and basePos 250 step through 85, 120 and on to 260,
			// which snaps to 250.
			if (slideBtnTop < basePos) {
				slideBtnTop += 35;
				if (slideBtnTop >= basePos) {
					slideBtnTop = (int) basePos;
					moveSlideBtn(slideBtnTop);
					mMoving = false;
				}
				moveSlideBtn(slideBtnTop);
				sendEmptyMessageDelayed(MSG_AUTO_MODE, 0);
			} else if (slideBtnTop > basePos) {
				slideBtnTop -= 35;
				if (slideBtnTop <= basePos) {
					slideBtnTop = (int) basePos;
					moveSlideBtn(slideBtnTop);
					mMoving = false;
				}
				moveSlideBtn(slideBtnTop);
				sendEmptyMessageDelayed(MSG_AUTO_MODE, 0);
			}
		} else {
			// Scroll mode moves 30 px toward the pressed button's top every 30 ms and stops
			// reposting once it snaps there. For example, going from 250 to a button at 50 steps
			// through 220, 190 and on to 40, which snaps to 50 after six delayed steps.
			View pshBtn = (View) msg.obj;
			basePos = pshBtn.getTop();

			if (slideBtnTop < basePos) {
				slideBtnTop += 30;
				if (slideBtnTop >= basePos) {
					slideBtnTop = (int) basePos;
					moveSlideBtn(slideBtnTop);
				} else {
					moveSlideBtn(slideBtnTop);
					Message msg1 = obtainMessage(MSG_SCROLL_MODE, pshBtn);
					sendMessageDelayed(msg1, 30);
				}
			} else if (slideBtnTop > basePos) {
				slideBtnTop -= 30;
				if (slideBtnTop <= basePos) {
					slideBtnTop = (int) basePos;
					moveSlideBtn(slideBtnTop);
				} else {
					moveSlideBtn(slideBtnTop);
					Message msg1 = obtainMessage(MSG_SCROLL_MODE, pshBtn);
					sendMessageDelayed(msg1, 30);
				}
			}

		}
		super.handleMessage(msg);
	}

	/**
	 * posY is a top in parent coordinates, and the margin is measured from NmlIn's bottom. So posY
	 * equal to that bottom gives margin 0 (rest), and posY 50 with NmlIn ending at 250 gives -200.
	 */
	private void moveSlideBtn(float posY) {
		mSlideBtn.setMargin(RelativeLayoutable.MARGIN_TOP, (int) posY - mZoomBtnNmlIn.getBottom());
		mSlideBtn.requestLayout();
	}
	
	/**
	 * Starts the scroll animation at once, with the touched view as its target.
	 */
	private void sendMessage(View v) {
		Message msg = obtainMessage(MSG_SCROLL_MODE, v);
		sendMessage(msg);
	}

	/**
	 * 現在、ズームのコマンドを投げられる状態でないなら実行しない
	 * 経過時間とは関係なく即座にボタンを操作した場合もあるので同期をとる
	 */
	private int mDoingZoom = 0;

	private static final int ZOOM_STOP = 0;
	private static final int ZOOM_IN_NORMAL = 1;
	private static final int ZOOM_IN_FAST = 2;
	private static final int ZOOM_OUT_NORMAL = 3;
	private static final int ZOOM_OUT_FAST = 4;
	private static final int ZOOM_NO_CHANGED = 5;

	/**
	 * ズームを実行する
	 * 
	 * @param mode
	 *            ズームの種類
	 */
	private synchronized void zoomCommand(int mode) {
		// Without a listener nothing is sent and mDoingZoom stays as it was.
		if (mZoomListener == null) {
			return;
		}

		// Repeated move events ask for the same mode many times, and only a change reaches the
		// listener. Since mDoingZoom starts at ZOOM_STOP, a stop before any zoom sends nothing.
		if (mode == mDoingZoom) {
			return;
		}

		Dbg.v("zoomComand", "Mode =>" + mode);

		/* 停止以外のコマンドではタイマを止める */
		if (mode != ZOOM_STOP) {
			cancellTimerStop();
		}

		switch (mode) {
		// Stop ends both directions, because nothing here records which one was running.
		case ZOOM_STOP:
			mZoomListener.onZoomInEnd();
			mZoomListener.onZoomOutEnd();
			mDoingZoom = ZOOM_STOP;
			break;
		case ZOOM_IN_NORMAL:
			mZoomListener.onZoomInStart();
			mDoingZoom = ZOOM_IN_NORMAL;
			break;
		case ZOOM_IN_FAST:
			mZoomListener.onZoomInFastStart();
			mDoingZoom = ZOOM_IN_FAST;
			break;
		case ZOOM_OUT_NORMAL:
			mZoomListener.onZoomOutStart();
			mDoingZoom = ZOOM_OUT_NORMAL;
			break;
		case ZOOM_OUT_FAST:
			mZoomListener.onZoomOutFastStart();
			mDoingZoom = ZOOM_OUT_FAST;
			break;
		// Recorded as a mode too, so the stop that follows is not skipped and still sends both end
		// calls.
		case ZOOM_NO_CHANGED:
			mZoomListener.onZoomNoChanged();
			mDoingZoom = ZOOM_NO_CHANGED;
			break;
		default:
		}

	}

	/**
	 * Cancels and clears mTimerTask if one is set; zoomCommand calls this for every mode except
	 * stop.
	 */
	private void cancellTimerStop() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Always returns false, so each view's own touch handling still runs after this listener.
	 * Android calls an OnTouchListener only for enabled views, which is how setZoomButtonsEnable
	 * blocks this method.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mZoomListener == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mZoomListener.onTouchButton(true);

			// A zoom button pressed while mMoving is clear starts that zoom and sends the slider
			// to it.
			if (v.equals(mZoomBtnFstIn) && !mMoving) {
				zoomCommand(ZOOM_IN_FAST);
				mMoving = true;
				sendMessage(v);
				Dbg.d("ZoomButtons", "Fast zoom");
			} else if (v.equals(mZoomBtnNmlIn) && !mMoving) {
				zoomCommand(ZOOM_IN_NORMAL);
				mMoving = true;
				sendMessage(v);
				Dbg.d("ZoomButtons", "Normal zoom");
			} else if (v.equals(mZoomBtnFstOut) && !mMoving) {
				zoomCommand(ZOOM_OUT_FAST);
				mMoving = true;
				sendMessage(v);
			} else if (v.equals(mZoomBtnNmlOut) && !mMoving) {
				zoomCommand(ZOOM_OUT_NORMAL);
				mMoving = true;
				sendMessage(v);
			} else {
				zoomCommand(ZOOM_NO_CHANGED);
				mMoving = false;
				sendMessage(v);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			mZoomListener.onTouchButton(false);
			
			// Release restores the slider image and stops zooming, and sends the slider back to
			// rest only if it had moved.
			mSlideBtn.setFigureImageResource(R.drawable.zslider_n, R.drawable.zslider_p);
			zoomCommand(ZOOM_STOP);
			if (mMoving) {
				sendEmptyMessage(MSG_AUTO_MODE);
				mSlideBtn.setFigureImageResource(R.drawable.zslider_n,
						R.drawable.zslider_p);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (v.equals(mSlideBtn) || v.equals(mZoomBtnFstOut)
					|| v.equals(mZoomBtnNmlOut) || v.equals(mZoomBtnFstIn)
					|| v.equals(mZoomBtnNmlIn)) {

				// getY is relative to the touched view. Adding that view's top gives parent
				// coordinates, and subtracting half the slider height centres the slider on the
				// finger. For example, FstOut top 450, y 20 and a slider 100 tall give 420.
				float slideX = event.getX();
				float slideY = event.getY() + v.getTop()
						- mSlideBtn.getHeight() / 2;

				if (mSlideY > slideY) {
					mCurrentDirection = UP_DIRECTION;
				} else {
					mCurrentDirection = DOWN_DIRECTION;
				}
				// Clamped so the slider top stays between FstIn's top and FstOut's top.
				if (slideY < mZoomBtnFstIn.getTop()) {
					slideY = mZoomBtnFstIn.getTop();
				} else if (slideY > mZoomBtnFstOut.getTop()) {
					slideY = mZoomBtnFstOut.getTop();
				}
				mSlideX = slideX;
				mSlideY = slideY;
				mMoving = true;
				Dbg.d("PosY", "mSlideY => " + mSlideY + " mSlideX => " + mSlideX
						+ " mZoomBtnNmlOut.getTop()=>"
						+ mZoomBtnNmlOut.getTop());
				// A finger left of the view's edge leaves the slider where it is. Otherwise the
				// slider follows the finger only outside the button zones, because isInBtnArea
				// already snaps it when it is inside one.
				if (mSlideX < 0) {
					return false;
				} else if (!isInBtnArea((int) slideY, mCurrentDirection)) {
					moveSlideBtn(mSlideY);
				}
			}
		}
		return false;
	}

	/**
	 * With the slider mButtonHeight tall, both branches test the slider's middle (top plus half a
	 * button) against each button's span, from FstIn down. A hit snaps the slider to that button's
	 * top and starts its zoom, and a miss stops zooming. For example, with 100 px buttons and
	 * NmlIn spanning 150 to 250, slideY 120 tests 170 and snaps to 150 for normal zoom in. slideY
	 * 240 tests 290, in the rest slot, and returns false.
	 */
	private boolean isInBtnArea(int slideY, int direction) {
		boolean ret = false;
		if (direction == UP_DIRECTION) {
			if (slideY - mExtraArea <= mZoomBtnFstIn.getBottom()
					&& slideY - mExtraArea >= mZoomBtnFstIn.getTop()) {
				moveSlideBtn(mZoomBtnFstIn.getTop());
				mSlideBtn.setFigureImageResource(R.drawable.zslider_n,
						R.drawable.zslider_p);
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnFstIn);
			} else if (slideY - mExtraArea <= mZoomBtnNmlIn.getBottom()
					&& slideY - mExtraArea >= mZoomBtnNmlIn.getTop()) {
				moveSlideBtn(mZoomBtnNmlIn.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnNmlIn);
			} else if (slideY - mExtraArea <= mZoomBtnNmlOut.getBottom()
					&& slideY - mExtraArea >= mZoomBtnNmlOut.getTop()) {
				moveSlideBtn(mZoomBtnNmlOut.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnNmlOut);
			} else if (slideY - mExtraArea <= mZoomBtnFstOut.getBottom()
					&& slideY - mExtraArea >= mZoomBtnFstOut.getTop()) {
				moveSlideBtn(mZoomBtnFstOut.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnFstOut);
			} else {
				zoomCommand(ZOOM_STOP);
				ret = false;
			}
		} else {
			if (slideY + mExtraArea + mSlideBtn.getHeight() >= mZoomBtnFstIn
					.getTop()
					&& slideY + mExtraArea + mSlideBtn.getHeight() <= mZoomBtnFstIn
							.getBottom()) {
				moveSlideBtn(mZoomBtnFstIn.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnFstIn);
			} else if (slideY + mExtraArea + mSlideBtn.getHeight() >= mZoomBtnNmlIn
					.getTop()
					&& slideY + mExtraArea + mSlideBtn.getHeight() <= mZoomBtnNmlIn
							.getBottom()) {
				moveSlideBtn(mZoomBtnNmlIn.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnNmlIn);
			} else if (slideY + mExtraArea + mSlideBtn.getHeight() >= mZoomBtnNmlOut
					.getTop()
					&& slideY + mExtraArea + mSlideBtn.getHeight() <= mZoomBtnNmlOut
							.getBottom()) {
				moveSlideBtn(mZoomBtnNmlOut.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnNmlOut);
			} else if (slideY + mExtraArea + mSlideBtn.getHeight() >= mZoomBtnFstOut
					.getTop()
					&& slideY + mExtraArea + mSlideBtn.getHeight() <= mZoomBtnFstOut
							.getBottom()) {
				moveSlideBtn(mZoomBtnFstOut.getTop());
				mMoving = true;
				ret = true;
				sendZoomComand(mZoomBtnFstOut);
			} else {
				zoomCommand(ZOOM_STOP);
				ret = false;
			}
		}
		return ret;

	}

	/**
	 * ズームコマンドを渡す。
	 * @param btn 押されたボタン
	 */
	private void sendZoomComand(View btn) {
		// The pressed slider image marks that the slider sits on a zoom button. zoomCommand
		// ignores the call if that mode is already running.
		if (btn.equals(mZoomBtnFstIn)) {
			mSlideBtn.setFigureImageResource(R.drawable.zslider_p,
					R.drawable.zslider_p);
			zoomCommand(ZOOM_IN_FAST);
		} else if (btn.equals(mZoomBtnNmlIn)) {
			zoomCommand(ZOOM_IN_NORMAL);
			mSlideBtn.setFigureImageResource(R.drawable.zslider_p,
					R.drawable.zslider_p);
		} else if (btn.equals(mZoomBtnNmlOut)) {
			zoomCommand(ZOOM_OUT_NORMAL);
			mSlideBtn.setFigureImageResource(R.drawable.zslider_p,
					R.drawable.zslider_p);
		} else if (btn.equals(mZoomBtnFstOut)) {
			zoomCommand(ZOOM_OUT_FAST);
			mSlideBtn.setFigureImageResource(R.drawable.zslider_p,
					R.drawable.zslider_p);
		}
	}
	
	/**
	 * The same return-to-rest step as a release, for callers outside the touch path; it does
	 * nothing when mMoving is clear.
	 */
	public void setSlideBtn() {
		if (mMoving) {
			sendEmptyMessage(MSG_AUTO_MODE);
			mSlideBtn.setFigureImageResource(R.drawable.zslider_n,
					R.drawable.zslider_p);
		}
	}

	/**
	 * INVISIBLE keeps the views' layout space, so the neighbouring views do not shift.
	 */
	public void setZoomButtonsVisibility(boolean isVisible) {
		if (isVisible) {
			mZoomBtnFstIn.setVisibility(View.VISIBLE);
			mZoomBtnFstOut.setVisibility(View.VISIBLE);
			mZoomBtnNmlIn.setVisibility(View.VISIBLE);
			mZoomBtnNmlOut.setVisibility(View.VISIBLE);
			mSlideBtn.setVisibility(View.VISIBLE);
			mTobject.setVisibility(View.VISIBLE);
			mWobject.setVisibility(View.VISIBLE);
			mGuideBar.setVisibility(View.VISIBLE);
		} else {
			mZoomBtnFstIn.setVisibility(View.INVISIBLE);
			mZoomBtnFstOut.setVisibility(View.INVISIBLE);
			mZoomBtnNmlIn.setVisibility(View.INVISIBLE);
			mZoomBtnNmlOut.setVisibility(View.INVISIBLE);
			mSlideBtn.setVisibility(View.INVISIBLE);
			mTobject.setVisibility(View.INVISIBLE);
			mWobject.setVisibility(View.INVISIBLE);
			mGuideBar.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Applies to all eight views. Disabling shows the disabled slider image, and enabling restores
	 * the normal and pressed pair.
	 */
	public void setZoomButtonsEnable(boolean isEnable) {
		mZoomBtnFstIn.setEnabled(isEnable);
		mZoomBtnFstOut.setEnabled(isEnable);
		mZoomBtnNmlIn.setEnabled(isEnable);
		mZoomBtnNmlOut.setEnabled(isEnable);
		mSlideBtn.setEnabled(isEnable);
		mTobject.setEnabled(isEnable);
		mWobject.setEnabled(isEnable);
		mGuideBar.setEnabled(isEnable);

		if (isEnable) {
			mSlideBtn.setFigureImageResource(R.drawable.zslider_n,
					R.drawable.zslider_p);
		} else {
			mSlideBtn.setImageResource(R.drawable.zslider_disable);
		}
	}
	
	/**
	 * Start calls come from zoomCommand on a change of mode, and a stop sends both end calls.
	 * onTouchButton reports a press (true) and a release or cancel (false) on any of these views.
	 */
	public interface ZoomListener {
		void onZoomInStart();

		void onZoomInEnd();

		void onZoomOutStart();

		void onZoomOutEnd();

		void onZoomInFastStart();

		void onZoomOutFastStart();

		void onZoomNoChanged();

		void onTouchButton(boolean pressed);
	}

}
