package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraService;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a phone would, doing the host's part and no more: Wi-Fi
 * joined to the camera's network, CameraService bound, the launcher activity from the manifest,
 * the main looper kept running for start.seconds (a system property, 20 by default), then what
 * the screen shows written to target/start.png.
 *
 * Run: mvn test -Dtest=Starter [-Dstart.seconds=30]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starter {

	@Test
	public void start() throws Exception {
		Host.joinWifi("camera");
		ServiceController<CameraService> service = Host.bindCameraService();

		ActivityController<? extends Activity> activity = Host.launch();

		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}

		// the surfaces lie below the window, which shows through where it draws nothing
		View screen = activity.get().getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(png);
		canvas.drawColor(Color.BLACK);
		drawSurfaces(screen, canvas);
		Drawable background = screen.getBackground();
		screen.setBackground(null);
		screen.draw(canvas);
		screen.setBackground(background);
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.pause().stop().destroy();
		service.destroy();
	}

	private static void drawSurfaces(View view, Canvas canvas) {
		if (view instanceof SurfaceView) {
			Bitmap surface = ((ShadowSurfaceView) Shadow.extract(view)).getSurface();
			int[] at = new int[2];
			view.getLocationInWindow(at);
			if (surface != null) {
				canvas.drawBitmap(surface, at[0], at[1], null);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
			}
		}
	}
}
