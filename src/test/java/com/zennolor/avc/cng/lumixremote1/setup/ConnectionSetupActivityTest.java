/*
 * Tests ConnectionSetupActivity under Robolectric against Camera stubs on loopback addresses. The
 * first test follows the whole path: the live view streams from the first camera, its menu starts
 * the setup screen for a result, and the user picks the second camera. The returned UpnpDevice
 * then makes the live view stream from that camera and show its name. The other two tests check
 * when the screen closes by itself: once after an empty search, and not at all when it is paused
 * while Wi-Fi is still joining.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.zennolor.avc.cng.lumixremote1.AppTest;
import com.zennolor.avc.cng.lumixremote1.cameraservice.UpnpDevice;
import com.zennolor.avc.cng.lumixremote1.liveview.LiveViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import camera.Camera;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSetupActivityTest extends AppTest {

	/**
	 * Takes the first ListView in the whole window. get(0) throws if there is none.
	 */
	private static ListView cameraList(ConnectionSetupActivity setup) {
		return views(setup.getWindow().getDecorView(), ListView.class, v -> true).get(0);
	}

	@Test
	public void thePickedCameraIsReturnedAndTheLiveViewConnectsToIt() throws Exception {
		Camera first = camera("127.0.0.2", "First camera");
		// Host.joinWifi marks Wi-Fi as joined to the network named camera and broadcasts the
		// change, before the service binds and the app launches.
		Host.joinWifi("camera");
		mService = Host.bindCameraService();
		ActivityController<?> live = Host.launch();
		LiveViewActivity liveView = (LiveViewActivity) live.get();
		await("first camera", () -> "on".equals(first.get("livestream")));
		// The second camera exists only after the live view streams from the first, so the first
		// connection cannot have gone to it.
		Camera second = camera("127.0.0.3", "Second camera");

		// Menu.FIRST + 1 must start the setup screen for a result, or
		// getNextStartedActivityForResult gives nothing to build it from.
		shadowOf(liveView).clickMenuItem(Menu.FIRST + 1);
		ShadowActivity.IntentForResult opened = shadowOf(liveView).getNextStartedActivityForResult();
		// The live view is paused and stopped while setup covers it, and restarted once the result
		// is back.
		live.pause().stop();
		ActivityController<ConnectionSetupActivity> setupController = Robolectric.buildActivity(
				ConnectionSetupActivity.class, opened.intent).setup();
		ConnectionSetupActivity setup = setupController.get();
		await("both cameras listed", () -> cameraList(setup).getAdapter().getCount() == 2);
		ListView list = cameraList(setup);
		// Search answers can arrive in either order, so the row is found by its label. If row 0
		// reads "Second camera", pick is 0, otherwise 1.
		int pick = "Second camera".equals(list.getAdapter().getItem(0).toString()) ? 0 : 1;
		list.performItemClick(null, pick, pick);

		assertTrue(setup.isFinishing());
		assertEquals(ConnectionSetupActivity.RESULT_SELECT_FINISH, shadowOf(setup).getResultCode());
		Intent result = shadowOf(setup).getResultIntent();
		assertEquals("uuid-127.0.0.3", ((UpnpDevice) result.getSerializableExtra("ItemSelect")).getUuid());
		setupController.pause().stop().destroy();

		// Hands the result to the live view as Android would on return, before it restarts and
		// reconnects.
		shadowOf(liveView).receiveResult(opened.intent, ConnectionSetupActivity.RESULT_SELECT_FINISH, result);
		live.restart().resume();
		await("second camera", () -> "on".equals(second.get("livestream")) && shows(liveView.getWindow().getDecorView(), "Second camera"));
		live.pause().stop().destroy();
	}

	@Test
	public void anEmptySearchIsRetriedFiveTimesThenTheScreenCloses() throws Exception {
		Host.joinWifi("camera");
		mService = Host.bindCameraService();
		ConnectionSetupActivity setup = Robolectric.buildActivity(ConnectionSetupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConnectionSetupActivity.class)).setup().get();
		long started = System.currentTimeMillis();
		// No camera was started, so every search comes back empty.
		await("screen closed", setup::isFinishing);
		// six searches of at least 0.6 s each
		assertTrue(System.currentTimeMillis() - started > 3000);
	}

	@Test
	public void leavingWhileWifiConnectsKeepsTheScreen() throws Exception {
		camera("127.0.0.2", "Test camera");
		// joiningWifi sets only the supplicant state ASSOCIATING, with no SSID and no broadcast.
		Host.joiningWifi();
		mService = Host.bindCameraService();
		ActivityController<ConnectionSetupActivity> setup = Robolectric.buildActivity(ConnectionSetupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConnectionSetupActivity.class)).setup();
		setup.pause();
		// the recheck was due 3 s after the check
		run(3500);
		assertFalse(setup.get().isFinishing());
	}
}
