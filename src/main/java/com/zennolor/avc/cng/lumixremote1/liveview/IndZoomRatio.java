/*
 * Draws a horizontal zoom indicator on its own surface: a bar split into optical,
 * extended-optical, iA and digital segments, a slider at the current zoom position, and the zoom
 * ratio as text. infoCheckAvailable() clears the stored info and arms a rebuild. The next
 * setInfo() with at least one bar part then runs infoCheck() to record segment lengths and
 * setZoomRatioArea() to lay out rectangles and paints, which ends by drawing. Later setInfo()
 * calls update the ratio and redraw through surfaceDraw() only when focus is true.
 * surfaceCreated() repeats the layout when info is already present and no rebuild is pending.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.zennolor.avc.cng.lumixremote1.cameraservice.ILiveStreamListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ILiveStreamListener.LiveStreamInfo;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableSurfaceView;

public class IndZoomRatio extends RelatableSurfaceView implements SurfaceHolder.Callback
{
	
	/**
	 * Sum of every segment length from the latest infoCheck(), in the info's own units. It is the
	 * divisor when segment widths and the slider offset are scaled to pixels.
	 */
	private int mZoomBarLen;
	private Paint mZoomBarPaint, mOpticsZoomBarPaint, mExZoomBarPaint, mIaZoomBarPaint, mDigitalZoomBarPaint;
	private Rect mZoomBarRect, mOpticsZoomBarRect, mExZoomBarRect, mBorderRect, mIaZoomBarRect, mDigitalZoomBarRect;
	/**
	 * Per-segment lengths copied from the info. A zero value means the segment is absent, and
	 * setZoomRatioArea() then skips it.
	 */
	private short mOpticsBarLen, mExBarLen, mIaBarLen, mDigitalBarLen;
	private Paint mLinePaint, mTextPaint, mSliderPaint;
	private Rect mSliderRect;
	private int mSliderWidth;
	
	private int mWidth,mHeight;
	private int mZoomRatioInt;
	private int mZoomRatioDec;
	
	private ILiveStreamListener.LiveStreamInfo mInfo;
	private boolean mIsEvenTurn = true;
	
	/**
	 * Set by infoCheckAvailable() and cleared by the first setInfo() that rebuilds the segments.
	 * While it is set, surfaceCreated() does no layout.
	 */
	private boolean mInfoCheckAvailable = false;
	private String mPoint = ".";
	private String mTimes = "\uff58";	
	
	public IndZoomRatio(final Context context, int W, int H)
	{
		super(context, W, H);
				
		mWidth = W;
		mHeight = H;
		
		this.getHolder().addCallback(this);
	}
	
	public void setZoomBar(int aPos)
	{
		mIsEvenTurn = !mIsEvenTurn;
	}
	
	public void setInfo(ILiveStreamListener.LiveStreamInfo aInfo, boolean focus)
	{
		if(aInfo.numOfZoomBarParts != 0){
			mInfo = aInfo;
			// zoomRatio is held in tenths, so 35 splits into 3 and 5 and is shown as 3.5 followed
			// by the mTimes suffix.
			mZoomRatioInt = mInfo.zoomRatio / 10;
			mZoomRatioDec = mInfo.zoomRatio % 10;
			// Only the first info after infoCheckAvailable() rebuilds the segments and layout.
			// Later info redraws only when focus is true.
			if(mInfoCheckAvailable){
				infoCheck();
				setZoomRatioArea();
				mInfoCheckAvailable = false;
			} else if (focus) {
				surfaceDraw();
			}
		}
	}
	
	public void infoCheckAvailable(){
		mInfoCheckAvailable = true;
		mInfo = null;
	}
	
	public void zoomBarMemberClear(){
		mZoomBarPaint = null;
		mZoomBarRect = null;
		mZoomBarLen  = 0;		
		mOpticsZoomBarPaint = null;
		mOpticsZoomBarRect = null;
		mOpticsBarLen = 0;			
		mExZoomBarPaint = null;
		mExZoomBarRect = null;
		mExBarLen = 0;
		mBorderRect = null;		
		mIaZoomBarPaint = null;
		mIaZoomBarRect = null;
		mIaBarLen = 0 ;				
		mDigitalZoomBarPaint = null;
		mDigitalZoomBarRect = null;
		mDigitalBarLen = 0;
		mLinePaint = null;
		mTextPaint = null;
		mSliderRect = null; 
		mSliderPaint = null;
		mSliderWidth = 0;
	}
	
	private void infoCheck()
	{
		mZoomBarLen = 0;
		
		// Only the segment kinds present in this info get a Paint and a Rect. A length is added to
		// the total even when its part code matches no case.
		for(int i = 0; mInfo.numOfZoomBarParts > i; i++)
		{
			switch(mInfo.zoomBarParts[i])
			{
				case LiveStreamInfo.ZOOM_OPTICAL:
						mOpticsZoomBarPaint = new Paint();
						mOpticsZoomBarRect = new Rect();
						mOpticsBarLen = mInfo.zoomBarPartLen[i];
						break;
				case LiveStreamInfo.ZOOM_EXOPTICAL:
						mExZoomBarPaint = new Paint();
						mExZoomBarRect = new Rect();
						mExBarLen = mInfo.zoomBarPartLen[i];
						break;
				case LiveStreamInfo.ZOOM_IA:
						mIaZoomBarPaint = new Paint();
						mIaZoomBarRect = new Rect();
						mIaBarLen = mInfo.zoomBarPartLen[i];
						break;
				case LiveStreamInfo.ZOOM_DIGITAL:
						mDigitalZoomBarPaint = new Paint();
						mDigitalZoomBarRect = new Rect();
						mDigitalBarLen = mInfo.zoomBarPartLen[i];
				default:
						break;
			}
			
			mZoomBarLen += mInfo.zoomBarPartLen[i];
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if(mInfo != null && mInfoCheckAvailable != true){
			setZoomRatioArea();
		}
	}
	
	private void setZoomRatioArea(){
		
		mZoomBarPaint = new Paint();
		mZoomBarRect = new Rect();
		mLinePaint = new Paint();
		mTextPaint = new Paint();
		mSliderRect = new Rect();
		mSliderPaint = new Paint();
		
		mZoomBarPaint.setColor(Color.WHITE);
		mZoomBarPaint.setStyle(Style.STROKE);
		mZoomBarRect.set(0, mHeight/4, mWidth*4/9, mHeight*3/4);
		// mBorderRect tracks the last segment placed, and the next segment starts at its right
		// edge. Until a segment is placed it is the same object as the outline rect.
		mBorderRect = mZoomBarRect;
		
		// Centers the bar horizontally. With mWidth 900 and mHeight 80, the rect becomes
		// (0,20,400,60), left becomes (900-400)/2 = 250, and right becomes 400+250 = 650.
		mZoomBarRect.left = (mWidth - mZoomBarRect.width()) / 2;
		mZoomBarRect.right += mZoomBarRect.left;
		
		if(mOpticsBarLen != 0 ){
			mOpticsZoomBarPaint.setStyle(Style.STROKE);
			// Integer math multiplies before dividing. A 400 px bar with optical length 30 of a
			// total of 100 gives a segment 120 px wide.
			mOpticsZoomBarRect.set(
					mZoomBarRect.left, 
					mZoomBarRect.top, 
					mZoomBarRect.left + (mZoomBarRect.width() * mOpticsBarLen/mZoomBarLen), 
					mZoomBarRect.bottom);
			mBorderRect = mOpticsZoomBarRect;
		}
		
		if(mExBarLen != 0){
			mExZoomBarPaint.setStyle(Style.STROKE);
			if(mOpticsZoomBarRect != null){
				mExZoomBarRect.set(
					mOpticsZoomBarRect.right, 
					mZoomBarRect.top, 
					mOpticsZoomBarRect.right + (mZoomBarRect.width() * mExBarLen/mZoomBarLen), 
					mZoomBarRect.bottom);
			}else{
				mExZoomBarRect.set(
					mZoomBarRect.left, 
					mZoomBarRect.top, 
					mZoomBarRect.left + (mZoomBarRect.width() * mExBarLen/mZoomBarLen), 
					mZoomBarRect.bottom);
			}
			mBorderRect = mExZoomBarRect;
		}
		
		// The iA segment starts wherever the previous segment ended, or at the bar's left edge if
		// there is none, and it is filled cyan.
		if(mIaBarLen != 0){
			mIaZoomBarPaint.setStyle(Style.FILL_AND_STROKE);
			mIaZoomBarPaint.setColor(Color.CYAN);
			mIaZoomBarRect.set(
				mBorderRect.right, 
				mZoomBarRect.top,
				mBorderRect.right + (mZoomBarRect.width() * mIaBarLen/mZoomBarLen),
				mZoomBarRect.bottom);
			mBorderRect = mIaZoomBarRect;
		}
		
		if(mDigitalBarLen != 0){
			mDigitalZoomBarPaint.setStyle(Style.FILL_AND_STROKE);
			mDigitalZoomBarPaint.setColor(Color.BLUE);
			mDigitalZoomBarPaint.setStyle(Style.FILL);
			// If no earlier segment was placed, the digital rect becomes the outline rect itself.
			// Otherwise it runs from the previous segment's end to the bar's right end, filling
			// the remainder regardless of its own length.
			if(mBorderRect == mZoomBarRect){
				mDigitalZoomBarRect = mBorderRect;
			} else {
				mDigitalZoomBarRect.set(
					mBorderRect.right, 
					mZoomBarRect.top, 
					mZoomBarRect.right, 
					mZoomBarRect.bottom);
			}
		}
		
		mLinePaint.setColor(Color.WHITE);
		
		mSliderPaint.setColor(Color.WHITE);
		mSliderPaint.setStyle(Style.FILL);
		// The slider is one thirtieth of the bar width, and the text height equals the bar height.
		mSliderWidth = mZoomBarRect.width() / 30;
		
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(mZoomBarRect.height());
		
		surfaceDraw();
	}
	
	private void surfaceDraw()
	{
		int MoveMargin;
		Canvas indZoomRatioCanvas;
		indZoomRatioCanvas = this.getHolder().lockCanvas();
		
		if(indZoomRatioCanvas != null){

			indZoomRatioCanvas.drawColor(Color.BLACK);
			
			// The position is truncated to a whole percent before scaling to pixels. With pos 50,
			// total 120 and width 400, 5000/120 gives 41, and 41*400/100 gives 164 px.
			MoveMargin = (mInfo.zoomRatioPos * 100 / mZoomBarLen) * mZoomBarRect.width()/100;
			mSliderRect.set(
				mZoomBarRect.left + MoveMargin,
				mZoomBarRect.top,
				mZoomBarRect.left + MoveMargin + mSliderWidth,
				mZoomBarRect.bottom);

			// At the top end the slider would stick out past the bar, so it is pulled back to end
			// flush with the bar's right edge.
			if(mZoomBarRect.right < mSliderRect.right){
				mSliderRect.right = mZoomBarRect.right;
				mSliderRect.left = mSliderRect.right - mSliderWidth;
			}

			if(mOpticsZoomBarRect != null && mOpticsZoomBarPaint != null){
				indZoomRatioCanvas.drawRect(mOpticsZoomBarRect, mOpticsZoomBarPaint);
			}
			
			if(mExZoomBarRect != null && mExZoomBarPaint != null){
				indZoomRatioCanvas.drawRect(mExZoomBarRect, mExZoomBarPaint);
			}
						
			if(mIaZoomBarRect != null && mIaZoomBarPaint != null){
				indZoomRatioCanvas.drawRect(mIaZoomBarRect, mIaZoomBarPaint);
			}
			
			if(mDigitalZoomBarRect != null && mDigitalZoomBarPaint != null){
				indZoomRatioCanvas.drawRect(mDigitalZoomBarRect, mDigitalZoomBarPaint);
			}
			
			// Short ticks at the top and bottom quarter of the digital segment's left edge mark
			// where digital zoom begins.
			if(mDigitalZoomBarRect != null){
				indZoomRatioCanvas.drawLine(
					mDigitalZoomBarRect.left, 
					mDigitalZoomBarRect.top, 
					mDigitalZoomBarRect.left, 
					mDigitalZoomBarRect.top + mDigitalZoomBarRect.height()/4, 
					mLinePaint);
				indZoomRatioCanvas.drawLine(
					mDigitalZoomBarRect.left, 
					mDigitalZoomBarRect.bottom, 
					mDigitalZoomBarRect.left, 
					mDigitalZoomBarRect.bottom - mDigitalZoomBarRect.height()/4, 
					mLinePaint);
			}

			indZoomRatioCanvas.drawRect(mSliderRect, mSliderPaint);
			
			indZoomRatioCanvas.drawText(
					String.valueOf(mZoomRatioInt) + mPoint + String.valueOf(mZoomRatioDec) + mTimes,
				mZoomBarRect.right + mSliderRect.width(), 
				mZoomBarRect.bottom, 
				mTextPaint);
			
			// The outline is drawn last so its stroke stays visible over the segment fills.
			indZoomRatioCanvas.drawRect(mZoomBarRect, mZoomBarPaint);
		
			this.getHolder().unlockCanvasAndPost(indZoomRatioCanvas);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		
	}
}
