/*
 * Shows live-view bitmaps on a surface, scaled to fit and centered, optionally mirrored
 * horizontally. It can overlay a standby message and, when debugging is allowed, an FPS badge.
 * surfaceCreated() allocates the shared Paint and Rects and records the drawable area, and
 * surfaceChanged() updates that area. drawImage(), viewClear(), redraw() and setFrameRate() are
 * synchronized, so frame replacement and drawing do not interleave.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableSurfaceView;

class LiveView extends RelatableSurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Owned by this view: it is recycled when a newer frame replaces it or on viewClear(). Callers
	 * must not reuse a bitmap once it has been handed over.
	 */
	private Bitmap mLastImage;
	private Rect mRect, mDirtyRect;
	private Paint mPaint;
	private String mFpsStr;
	private boolean mMirrorMode = false;
	private Rect mLiveArea;
	private Context mContext;
	private boolean mIsEvenTurn = true;
	private boolean mMsgStandbyEnable = false;

	public LiveView(final Context context, int Width, int Height)
	{
		super(context, Width, Height);

		mContext = context;
		
		this.getHolder().addCallback(this);
	}

	private void setViewArea(int canvasWidth, int canvasHeight)
	{
		mLiveArea.set(0, 0, canvasWidth, canvasHeight);		
	}
	public synchronized void drawImage(Bitmap image)
	{
		// A null image keeps the previous frame and just redraws it.
		if(image != null)
		{
			if(mLastImage != null)
			{
				mLastImage.recycle();
			}
			mLastImage = image;
		}
		redraw(mLiveArea);
	}

	public synchronized void redraw(Rect dirtyArea)
	{
		Canvas canvas;

		// A null area locks the whole surface. Otherwise the area is copied into mDirtyRect before
		// being locked as the dirty region.
		if(dirtyArea == null)
		{
			canvas = this.getHolder().lockCanvas();
		}else
		{
			mDirtyRect.set(dirtyArea);
			canvas = this.getHolder().lockCanvas(mDirtyRect);
		}
		
		if(canvas != null)
		{
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if(mLastImage != null)
			{
				int width = mLastImage.getWidth();
				int height = mLastImage.getHeight();
				mRect.set(0, 0, width, height);

				// Keeps the aspect ratio. A 640x480 frame in a 1280x720 area gives rates of 2.0
				// and 1.5, so 1.5 is used, the frame becomes 960x720, and it is offset by (320,0).
				float rate = Math.min((float)mLiveArea.width() / width, (float)mLiveArea.height() / height);
				mRect.right = (int)(width * rate);
				mRect.bottom = (int)(height * rate);
				
				mRect.offset((mLiveArea.width() - mRect.width()) / 2, (mLiveArea.height() - mRect.height()) / 2);
				// The Paint is shared with the text overlays, so its alpha is reset to opaque
				// before the bitmap is drawn.
				mPaint.setAlpha(255);
				
				if(mMirrorMode)
				{
					Matrix org = canvas.getMatrix();
					// Translating by the canvas width and then scaling x by -1 flips the image
					// horizontally. Restoring the saved matrix keeps the overlays drawn afterwards
					// unmirrored.
					canvas.translate(canvas.getWidth(), 0);
					canvas.scale(-1, 1);
					canvas.drawBitmap(mLastImage, null, mRect, mPaint);
					canvas.setMatrix(org);
				}else
				{
					canvas.drawBitmap(mLastImage, null, mRect, mPaint);
				}
			}
			if(mMsgStandbyEnable == true){
				mPaint.setColor(Color.WHITE); 
				mPaint.setTextSize(CoordManager.getY(CommonCoord.TEXT_SIZE_TWENTY_ONE));
				String str = mContext.getString(R.string.rec_just_a_moment);
				canvas.drawText(str, mLiveArea.width()/4, mLiveArea.height()/2, mPaint);

			}
			if(Dbg.isDebugAllowed() && mFpsStr != null)
			{
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextSize(CoordManager.getY(CommonCoord.TEXT_SIZE_TWENTY));
				mPaint.setTypeface(Typeface.MONOSPACE);
				// mRect is reused here for text bounds. The badge is the text size plus 10 px,
				// with the text inset by 5 px.
				mPaint.getTextBounds(mFpsStr, 0, mFpsStr.length(), mRect);
				
				// The background alternates between cyan and yellow on each setFrameRate() call,
				// so an update is visible even when the number repeats.
				if(mIsEvenTurn){
					mPaint.setColor(Color.CYAN);
				} else {
					mPaint.setColor(Color.YELLOW);
				}
				
				canvas.drawRect(0, 0, mRect.width() + 10, mRect.height() + 10, mPaint);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(mFpsStr, 5, mRect.height() + 5, mPaint);
			}
			this.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	public void setMirrorMode(boolean Mirror)
	{
		mMirrorMode = Mirror;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Canvas canvas = holder.lockCanvas();
		if(canvas != null)
		{
			mPaint = new Paint();
			mRect = new Rect();
			mDirtyRect = new Rect();
			mLiveArea = new Rect();
			setViewArea(canvas.getWidth(), canvas.getHeight());
			holder.unlockCanvasAndPost(canvas);
		}
	}

	public synchronized void viewClear()
	{
		if(mLastImage != null)
		{
			mLastImage.recycle();
			mLastImage = null;
		}
		redraw(mLiveArea);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		setViewArea(width, height);
	}
	
	public void enableMsgStandby(boolean enable)
	{
		// Redraws only when the flag actually changes.
		if(mMsgStandbyEnable != enable)
		{
			mMsgStandbyEnable = enable;
			redraw(null);
		}
	}
	
	public synchronized void setFrameRate(final int framerate)
	{
		mFpsStr = String.format("FPS=%2d", framerate);
		mIsEvenTurn = !mIsEvenTurn;
		redraw(null);
	}
	
}
