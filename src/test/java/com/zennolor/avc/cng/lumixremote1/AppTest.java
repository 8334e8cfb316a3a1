package com.zennolor.avc.cng.lumixremote1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import camera.Camera;

/**
 * What the app's tests share: camera stand-ins of their own on loopback addresses, CameraService
 * bound as the starter binds it, waiting while the main looper runs, and reading the screen.
 */
public abstract class AppTest {
	protected final List<Camera> mCameras = new ArrayList<Camera>();
	protected ServiceController<CameraService> mService;

	protected Camera camera(String address, String name, String... keyValues) throws IOException {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("address", address);
		settings.put("name", name);
		settings.put("uuid", "uuid-" + address);
		for (int i = 0; i < keyValues.length; i += 2) {
			settings.put(keyValues[i], keyValues[i + 1]);
		}
		Camera camera = new Camera(settings);
		camera.start();
		mCameras.add(camera);
		return camera;
	}

	@After
	public void stopCameraService() {
		for (Camera camera : mCameras) {
			camera.stop();
		}
		if (mService != null) {
			mService.destroy();
		}
	}

	/** Clicks a view as a user does, and lets the click be handled. */
	public static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
			pass(20);
		}
	}

	/** Lets the app run for a while. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pass(20);
		}
	}

	/** The main looper's clock moves on with the real one, so frames are drawn as on a device. */
	private static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Whether a view shown under root reads text. */
	public static boolean shows(View root, CharSequence text) {
		return !views(root, TextView.class, v -> v.isShown() && text.toString().equals(v.getText().toString())).isEmpty();
	}

	public interface Match<T> {
		boolean test(T view);
	}

	public static <T extends View> List<T> views(View root, Class<T> type, Match<T> match) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && match.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type, match));
			}
		}
		return found;
	}

	/** The drawable resource that an image view shows. */
	public static int image(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
