package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the part of the Android host that Robolectric lacks: a SurfaceView's surface. The
 * holder's canvas draws on a bitmap the size of the view, and its callbacks hear of the surface once
 * the view is laid out, as the window manager tells them on a device. Registered in
 * robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
	@RealObject
	private SurfaceView mView;
	private final Holder mHolder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		mView.getViewTreeObserver().addOnGlobalLayoutListener(() -> mHolder.layout(mView.getWidth(), mView.getHeight()));
	}

	/** What the surface shows, or null before the view is laid out. */
	public Bitmap getSurface() {
		return mHolder.mBitmap;
	}

	private static class Holder implements SurfaceHolder {
		private final Set<Callback> mCallbacks = new CopyOnWriteArraySet<Callback>();
		private volatile Bitmap mBitmap;

		void layout(int width, int height) {
			Bitmap old = mBitmap;
			if (width <= 0 || height <= 0 || (old != null && old.getWidth() == width && old.getHeight() == height)) {
				return;
			}
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (Callback callback : mCallbacks) {
				if (old == null) {
					callback.surfaceCreated(this);
				}
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		@Override
		public Canvas lockCanvas() {
			Bitmap bitmap = mBitmap;
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			Canvas canvas = lockCanvas();
			if (canvas != null && dirty != null) {
				canvas.clipRect(dirty);
			}
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public void addCallback(Callback callback) {
			mCallbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			mCallbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap bitmap = mBitmap;
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
