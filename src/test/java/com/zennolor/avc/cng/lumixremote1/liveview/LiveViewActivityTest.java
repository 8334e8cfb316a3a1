/*
 * Runs LiveViewActivity end to end under Robolectric against loopback test cameras. Host binds
 * CameraService, launches the activity and sets the Wi-Fi the phone is on. The tests cover the
 * Wi-Fi checks and dialogs that come before a search, choosing or reconnecting a camera, and the
 * searches and failed polls that end in a not-connected message. They also cover the live view
 * surface, bottom bar, shutter, battery and zoom controls, leaving and coming back, and the setup
 * menu. Checks read the screen through AppTest's view walk, the Robolectric shadows for dialogs,
 * Wi-Fi and drawables, and the camera's own settings, and each wait polls while the main looper
 * runs.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennolor.avc.cng.lumixremote1.AppTest;
import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraService;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraStatus;
import com.zennolor.avc.cng.lumixremote1.cameraservice.UpnpDevice;
import com.zennolor.avc.cng.lumixremote1.setup.ConnectionSetupActivity;
import com.zennolor.avc.cng.lumixremote1.setup.LiveViewSetupActivity;
import com.zennolor.avc.cng.lumixremote1.setup.WebViewActivity;
import com.zennolor.avc.cng.lumixremote1.widget.FigureButton;
import com.zennolor.avc.cng.lumixremote1.widget.IndBattery;
import com.zennolor.avc.cng.lumixremote1.widget.ModeButtons;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import camera.Camera;
import host.Host;
import host.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest extends AppTest {
	/**
	 * Preferences file in which the activity keeps the last camera's UUID and the Wi-Fi pass key.
	 * Tests read it and also seed it.
	 */
	private static final String PREFS = "com.zennolor.avc.cng.lumixremote1.liveView";
	private ActivityController<?> mController;
	private LiveViewActivity mActivity;

	/**
	 * Must run after any camera, Wi-Fi or preference set-up, because the activity starts its
	 * checks as it launches.
	 */
	private void start() throws Exception {
		mService = Host.bindCameraService();
		mController = Host.launch();
		mActivity = (LiveViewActivity) mController.get();
	}

	@After
	public void close() throws InterruptedException {
		// Skipped when a test never launched the activity or has already destroyed it.
		if (mController != null && !mActivity.isDestroyed()) {
			// the zoom slider comes to rest while the screen is still laid out, and the events of
			// the closing service no longer reach the closed screen
			run(300);
			((CameraService.CameraBinder) mService.get().onBind(new Intent())).getControl().setCameraEventListener(null);
			// JUnit runs this before AppTest's @After, so the activity is closed before the
			// cameras and the service are stopped.
			mController.pause().stop().destroy();
		}
	}


	private View screen() {
		return mActivity.getWindow().getDecorView();
	}

	/**
	 * Finds controls by the image they show now. A state change such as shutter_n to shutter_d
	 * moves a view from one result to the other.
	 */
	private List<ImageView> showing(int drawable) {
		return views(screen(), ImageView.class, v -> v.isShown() && image(v) == drawable);
	}

	@Test
	public void startsFullScreenAndConnectsToTheCamera() throws Exception {
		camera("127.0.0.2", "Test camera", "batt", "2", "remaincapacity", "42");
		Host.joinWifi("camera");
		start();

		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		await("bottom bar", () -> shows(screen(), "Test camera") && shows(screen(), "42"));
		// The mode bar's first button is record, shown selected and disabled; the second is setup.
		ModeButtons modeBar = views(screen(), ModeButtons.class, v -> true).get(0);
		List<FigureButton> modes = views(modeBar, FigureButton.class, v -> true);
		assertEquals(R.drawable.cmn_mode_btn_rec_selected, image(modes.get(0)));
		assertFalse(modes.get(0).isEnabled());
		assertEquals(R.drawable.cmn_mode_btn_setup, image(modes.get(1)));
		assertEquals(1, showing(R.drawable.shutter_n).size());
		// Each zoom control must appear exactly once.
		for (int zoom : new int[] { R.drawable.zin_n, R.drawable.zin_fast_n, R.drawable.zout_n, R.drawable.zout_fast_n, R.drawable.zslider_n }) {
			assertEquals(1, showing(zoom).size());
		}
		IndBattery battery = views(screen(), IndBattery.class, v -> true).get(0);
		assertEquals(R.drawable.cmn_battery_2, image(battery));
	}

	private WifiManager wifi() {
		// Reached from the activity's application context, as the activity itself reaches it.
		return (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static WifiManager phoneWifi() {
		// Usable before the activity exists, so the phone's Wi-Fi can be set up before start.
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Wi-Fi on, not joined, and these networks (name, signal level) in range. */
	private static void networksInRange(Object... nameAndLevel) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(phoneWifi()).setConnectionInfo(info);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < nameAndLevel.length; i += 2) {
			ScanResult result = new ScanResult();
			result.SSID = (String) nameAndLevel[i];
			// The BSSID ends in the pair's even index i, so the first network gets
			// 02:00:00:00:00:00, and aNetworkWithASavedKeyIsJoinedAtOnce saves a configuration
			// with that same value.
			result.BSSID = "02:00:00:00:00:0" + i;
			result.level = (Integer) nameAndLevel[i + 1];
			results.add(result);
		}
		shadowOf(phoneWifi()).setScanResults(results);
	}

	private static View dialogScreen() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Takes a string resource id, either the server-zero message or the disconnected message.
	 */
	private boolean notConnected(int text) {
		return shows(screen(), mActivity.getString(text));
	}

	private ListView awaitNetworkList() throws InterruptedException {
		// The list counts as shown once the latest dialog is a WifiSelectDialog. Its ListView is
		// the first one in that dialog's window.
		await("network list", () -> ShadowDialog.getLatestDialog() instanceof WifiSelectDialog);
		return views(dialogScreen(), ListView.class, v -> true).get(0);
	}

	@Test
	public void turnsWifiOnWhenAskedAndGoesOn() throws Exception {
		phoneWifi().setWifiEnabled(false);
		networksInRange("cam-net", -40);
		start();

		// With Wi-Fi off the activity asks first. Answering yes turns Wi-Fi on and shows a
		// LoadingDialog until the phone reports the change.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows(ask.getWindow().getDecorView(), "Wi-Fi is off. Turn Wi-Fi on?"));
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(wifi().isWifiEnabled());
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the phone tells that Wi-Fi came on; the check goes on with a scan
		mActivity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		awaitNetworkList();
	}

	@Test
	public void declinedWifiShowsNotConnected() throws Exception {
		phoneWifi().setWifiEnabled(false);
		start();
		// Answering no leaves Wi-Fi off, and the screen ends at the server-zero message.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
		assertFalse(wifi().isWifiEnabled());
	}

	@Test
	public void wifiStateTurningUnknownShowsTheFailureDialog() throws Exception {
		phoneWifi().setWifiEnabled(false);
		start();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// After yes, the reported state is unknown instead of enabled. That leads to a
		// FailedDialog; its first button closes it, leaving the not-connected message.
		shadowOf(wifi()).setWifiState(WifiManager.WIFI_STATE_UNKNOWN);
		mActivity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		await("failure dialog", () -> ShadowDialog.getLatestDialog() instanceof FailedDialog
				&& shows(dialogScreen(), "The Wi-Fi state is unknown."));
		click(views(dialogScreen(), Button.class, v -> true).get(0));
		await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
	}

	@Test
	public void joinsAWifiNetworkWithAPassKeyThenSearches() throws Exception {
		networksInRange("home", -70, "cam-net", -40);
		start();

		ListView networks = awaitNetworkList();
		// The list is sorted strongest first, so cam-net at -40 comes before home at -70.
		assertEquals("cam-net", ((ScanResult) networks.getAdapter().getItem(0)).SSID);
		assertEquals("home", ((ScanResult) networks.getAdapter().getItem(1)).SSID);
		// Picking a network with no saved configuration asks for a pass key.
		networks.performItemClick(null, 0, 0);

		AlertDialog passKey = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows(passKey.getWindow().getDecorView(), "Enter the pass key"));
		EditText input = views(passKey.getWindow().getDecorView(), EditText.class, v -> true).get(0);
		input.setText("secret");
		// Ticking the check box shows the key, so the input type becomes plain text.
		click(views(passKey.getWindow().getDecorView(), CheckBox.class, v -> true).get(0));
		assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
		click(passKey.getButton(DialogInterface.BUTTON_POSITIVE));

		assertEquals("secret", mActivity.getSharedPreferences("com.zennolor.avc.cng.lumixremote1.liveView",
				Context.MODE_PRIVATE).getString("PassKey", null));
		WifiConfiguration joining = wifi().getConfiguredNetworks().get(0);
		assertEquals("\"cam-net\"", joining.SSID);
		assertEquals("\"secret\"", joining.preSharedKey);

		// the camera answers only on its own network, once the phone has joined it
		camera("127.0.0.2", "Test camera");
		Host.joinWifi("cam-net");
		// Joining the camera's network starts a search, which finds and connects the camera.
		await("camera found and connected", () -> shows(screen(), "Test camera"));
	}

	@Test
	public void anOpenNetworkIsJoinedWithNoKey() throws Exception {
		networksInRange("open-net", -40);
		start();
		awaitNetworkList().performItemClick(null, 0, 0);
		// Yes is pressed with no key typed. The network added must be the one enabled.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

		WifiConfiguration joining = wifi().getConfiguredNetworks().get(0);
		assertEquals("\"open-net\"", joining.SSID);
		assertEquals(joining.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void leavingWhileWifiConnectsStopsTheRecheckAndComingBackStartsIt() throws Exception {
		// Host.joiningWifi leaves the phone still joining, so the check shows a LoadingDialog and
		// plans a recheck.
		Host.joiningWifi();
		start();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		mController.pause().stop();
		// the recheck was due 3 s after the check
		run(3500);
		// Being away for 3.5 s covers the time when the recheck was due. The loading dialog still
		// showing after resume means the check carries on.
		mController.restart().resume();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNetworkWithASavedKeyIsJoinedAtOnce() throws Exception {
		networksInRange("cam-net", -40);
		// Uses the same SSID and BSSID as the first network in range. Picking it enables this
		// saved id with no pass key and adds no second configuration.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"cam-net\"";
		saved.BSSID = "02:00:00:00:00:00";
		saved.preSharedKey = "\"saved\"";
		int id = phoneWifi().addNetwork(saved);
		start();

		awaitNetworkList().performItemClick(null, 0, 0);
		assertFalse(ShadowDialog.getLatestDialog() instanceof WifiSelectDialog);
		assertEquals(id, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals(1, wifi().getConfiguredNetworks().size());
	}

	@Test
	public void cancellingTheNetworkListShowsNotConnected() throws Exception {
		networksInRange("cam-net", -40);
		start();
		awaitNetworkList();
		// The dialog's first button cancels the list.
		click(views(dialogScreen(), Button.class, v -> true).get(0));
		await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
	}

	/**
	 * The camera must be created first. The wait ends once its livestream setting is on, meaning
	 * the app connected and started the live view.
	 */
	private void startConnected() throws Exception {
		Host.joinWifi("camera");
		start();
		await("live view", () -> "on".equals(mCameras.get(0).get("livestream")));
	}

	@Test
	public void letsTheUserPickOneOfSeveralCameras() throws Exception {
		camera("127.0.0.2", "First camera");
		Camera second = camera("127.0.0.3", "Second camera");
		Host.joinWifi("camera");
		start();

		// Waits until the list holds a second device. The order of the two is not fixed, so the
		// pick is found by name.
		await("camera list", () -> ShadowDialog.getLatestDialog() instanceof CameraSelectDialog
				&& ((CameraSelectDialog) ShadowDialog.getLatestDialog()).getDevice(1) != null);
		ListView list = views(dialogScreen(), ListView.class, v -> true).get(0);
		int pick = "Second camera".equals(((UpnpDevice) list.getAdapter().getItem(0)).getFriendlyName()) ? 0 : 1;
		list.performItemClick(null, pick, pick);
		await("connected to the second camera", () -> "on".equals(second.get("livestream")));
		assertTrue(shows(screen(), "Second camera"));
		// The chosen camera's UUID is saved for the next launch.
		assertEquals("uuid-127.0.0.3", mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("UUID", null));
	}

	@Test
	public void reconnectsTheCameraUsedLast() throws Exception {
		camera("127.0.0.2", "First camera");
		Camera second = camera("127.0.0.3", "Second camera");
		// A saved UUID makes the app connect to that camera without showing the list, even when
		// two cameras are found.
		RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("UUID", "uuid-127.0.0.3").commit();
		Host.joinWifi("camera");
		start();
		await("connected to the second camera", () -> "on".equals(second.get("livestream")));
		assertFalse(ShadowDialog.getLatestDialog() instanceof CameraSelectDialog);
	}

	@Test
	public void searchesFiveMoreTimesThenShowsNotConnected() throws Exception {
		Host.joinWifi("camera");
		// No camera is started, so every search finds nothing.
		start();
		long started = System.currentTimeMillis();
		await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
		// six searches of at least 0.6 s each
		assertTrue(System.currentTimeMillis() - started > 3000);
	}

	@Test
	public void comingBackSearchesFiveMoreTimesAgain() throws Exception {
		Host.joinWifi("camera");
		start();
		// the first searches have found nothing
		run(2500);
		mController.pause().stop();
		mController.restart().resume();
		long resumed = System.currentTimeMillis();
		await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
		// six searches of at least 0.6 s each, the first of which may have begun before leaving
		assertTrue(System.currentTimeMillis() - resumed > 2800);
	}

	/** White pixels on the left and right halves of what the live view shows. */
	private int[] whiteHalves() {
		LiveView view = views(screen(), LiveView.class, v -> true).get(0);
		Bitmap surface = ((ShadowSurfaceView) Shadow.extract(view)).getSurface();
		int[] halves = new int[2];
		// Samples every second pixel in each direction. A pixel counts as white when all three
		// channels exceed 200, and it is counted for the left half when x is below width / 2.
		for (int y = 0; y < surface.getHeight(); y += 2) {
			for (int x = 0; x < surface.getWidth(); x += 2) {
				int pixel = surface.getPixel(x, y);
				if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
					halves[x < surface.getWidth() / 2 ? 0 : 1]++;
				}
			}
		}
		return halves;
	}

	@Test
	public void drawsTheFramesMirroredWhenSelfShotIsOn() throws Exception {
		camera("127.0.0.2", "Test camera");
		// Setting the setup screen's CheckBox preference to true turns self shot on before launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.zennolor.avc.cng.lumixremote1.setup",
				Context.MODE_PRIVATE).edit().putBoolean("CheckBox", true).commit();
		startConnected();
		await("a frame drawn", () -> whiteHalves()[1] > 50);
		// the camera writes its text on the left of each frame
		int[] halves = whiteHalves();
		// Mirrored, the camera's left-side text lands on the right, so the right half must hold
		// more than twice the left half's white pixels.
		assertTrue(halves[1] > 2 * halves[0]);
	}

	@Test
	public void standbyDisablesTheShutter() throws Exception {
		// With imagestatus 2 the shutter shows its disabled image, and a click sends nothing, so
		// remaincapacity stays 5. Setting imagestatus to 1 brings back the normal image.
		Camera camera = camera("127.0.0.2", "Test camera", "imagestatus", "2", "remaincapacity", "5");
		startConnected();
		await("shutter disabled", () -> showing(R.drawable.shutter_d).size() == 1);
		assertTrue(showing(R.drawable.shutter_n).isEmpty());
		click(showing(R.drawable.shutter_d).get(0));
		run(500);
		assertEquals("5", camera.get("remaincapacity"));

		camera.set("imagestatus", "1");
		await("shutter enabled", () -> showing(R.drawable.shutter_n).size() == 1);
	}

	private IndBattery battery() {
		return views(screen(), IndBattery.class, v -> true).get(0);
	}

	@Test
	public void bottomBarFollowsTheCamerasState() throws Exception {
		Camera camera = camera("127.0.0.2", "Test camera", "batt", "1", "remaincapacity", "100000");
		startConnected();
		// A capacity of 100000 is shown as +99999. batt 1 maps to cmn_battery_1, and batt 3 to
		// cmn_battery_full.
		await("state shown", () -> shows(screen(), "+99999") && image(battery()) == R.drawable.cmn_battery_1);

		camera.set("batt", "3");
		camera.set("remaincapacity", "7");
		await("new state shown", () -> shows(screen(), "7") && image(battery()) == R.drawable.cmn_battery_full);
	}

	@Test
	public void anEmptyBatteryBlinksAndACHidesIt() throws Exception {
		camera("127.0.0.2", "Test camera", "batt", "0");
		startConnected();
		// batt 0 shows the empty image, then alternates between red and empty.
		await("empty", () -> image(battery()) == R.drawable.cmn_battery_empty);
		await("blinking", () -> image(battery()) == R.drawable.cmn_battery_red);
		await("blinking", () -> image(battery()) == R.drawable.cmn_battery_empty);

		CameraStatus ac = CameraStatus.obtain();
		ac.setBatteryLevel(CameraStatus.BATTERY_AC);
		ac.setRemainShot(3);
		// Delivered on the test thread straight to the service, so the main looper is idled before
		// the visibility is read.
		mService.get().onReceiveStatus(ac);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, battery().getVisibility());
	}

	@Test
	public void theShutterTakesAPicture() throws Exception {
		Camera camera = camera("127.0.0.2", "Test camera", "remaincapacity", "42");
		startConnected();
		await("remaining shots", () -> shows(screen(), "42"));
		click(showing(R.drawable.shutter_n).get(0));
		// One shot takes the count from 42 to 41 on both the camera and the screen, and records
		// one picture.
		await("picture taken", () -> "41".equals(camera.get("remaincapacity")) && shows(screen(), "41"));
		assertEquals("1", camera.get("totalpictnum"));
	}

	private boolean noRemainingNotice() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "No remaining shots.");
	}

	@Test
	public void noticesWhenNoShotsRemain() throws Exception {
		Camera camera = camera("127.0.0.2", "Test camera", "remaincapacity", "1");
		startConnected();
		await("remaining shots", () -> shows(screen(), "1"));
		click(showing(R.drawable.shutter_n).get(0));
		// after the last shot the notice shows for 3 s
		await("notice", this::noRemainingNotice);
		assertEquals("0", camera.get("remaincapacity"));
		long shown = System.currentTimeMillis();
		await("notice hidden", () -> !noRemainingNotice());
		assertTrue(System.currentTimeMillis() - shown > 2000);

		// at 0 the notice shows and nothing is sent
		click(showing(R.drawable.shutter_n).get(0));
		assertTrue(noRemainingNotice());
		run(500);
		// totalpictnum is still 1, from the first shot only.
		assertEquals("1", camera.get("totalpictnum"));
	}

	@Test
	public void aRefusedCaptureShowsTheErrorDialog() throws Exception {
		Camera camera = camera("127.0.0.2", "Test camera", "remaincapacity", "5");
		startConnected();
		await("remaining shots", () -> shows(screen(), "5"));
		// the card fills before the app hears of it
		camera.set("remaincapacity", "0");
		// The screen still reads 5, so the app sends the capture, and the camera's refusal must
		// bring up the error dialog.
		showing(R.drawable.shutter_n).get(0).performClick();
		await("error dialog", () -> ShadowDialog.getLatestDialog() instanceof FailedDialog
				&& shows(dialogScreen(), "The camera could not take the picture."));
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// One event at the view's horizontal centre and the given y in view coordinates, then the
		// main looper handles it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static int zoom(Camera camera) {
		return Integer.parseInt(camera.get("zoom"));
	}

	private Bitmap zoomBar() {
		List<IndZoomRatio> bars = views(screen(), IndZoomRatio.class, v -> v.isShown());
		Bitmap bar = bars.isEmpty() ? null : ((ShadowSurfaceView) Shadow.extract(bars.get(0))).getSurface();
		// Null until a shown zoom bar has been drawn. The copy keeps an earlier frame from
		// changing under a later comparison.
		return bar == null ? null : bar.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void zoomsWhileTheButtonIsHeld() throws Exception {
		Camera camera = camera("127.0.0.2", "Test camera");
		startConnected();
		// the stream's header has come with the first frames
		run(1500);
		View tele = showing(R.drawable.zin_n).get(0);
		touch(tele, MotionEvent.ACTION_DOWN, 1);
		// Holding zoom-in must raise the camera's zoom above 10, and the new ratio must change the
		// drawn zoom bar.
		await("zooming toward tele", () -> zoom(camera) > 10);
		await("zoom bar", () -> zoomBar() != null);
		Bitmap before = zoomBar();
		await("the ratio reaches the zoom bar", () -> zoomBar() != null && !zoomBar().sameAs(before));

		touch(tele, MotionEvent.ACTION_UP, 1);
		run(300);
		// Read 0.3 s after release; the zoom must not move over the next 0.5 s.
		int stopped = zoom(camera);
		run(500);
		assertEquals(stopped, zoom(camera));
	}

	@Test
	public void slidingToFastWideZoomsFast() throws Exception {
		// Starting at zoom 100 means reaching 0 takes 100 steps.
		Camera camera = camera("127.0.0.2", "Test camera", "zoom", "100");
		startConnected();
		View slider = showing(R.drawable.zslider_n).get(0);
		View fastWide = showing(R.drawable.zout_fast_n).get(0);
		touch(slider, MotionEvent.ACTION_DOWN, slider.getHeight() / 2f);
		long started = System.currentTimeMillis();
		// the finger moves down the column onto fast wide
		touch(slider, MotionEvent.ACTION_MOVE, fastWide.getTop() - slider.getTop() + slider.getHeight() / 2f);
		await("zoomed out", () -> zoom(camera) == 0);
		// fast: 100 steps in well under the 5 s that normal speed takes
		assertTrue(System.currentTimeMillis() - started < 3000);
		touch(slider, MotionEvent.ACTION_UP, 0);
		// the slider slides back to rest
		run(1000);
	}

	@Test
	public void aCameraThatStopsAnsweringLeadsToNotConnected() throws Exception {
		camera("127.0.0.2", "Test camera");
		startConnected();
		// the camera has been polled for a while when it stops answering
		run(2000);
		// Stopping the camera makes the app's polls of it fail.
		mCameras.get(0).stop();
		// after six failed polls
		await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
	}

	@Test
	public void aUpnpDisconnectShowsDisconnected() throws Exception {
		camera("127.0.0.2", "Test camera");
		startConnected();
		((CameraService.CameraBinder) mService.get().onBind(new Intent())).getControl().disconnect();
		await("disconnected", () -> notConnected(R.string.cmn_msg_disconnected));
	}

	@Test
	public void aCameraHeldByAnotherControllerShowsConnectionDuplicated() throws Exception {
		camera("127.0.0.2", "Test camera");
		Thread other = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try (Socket socket = new Socket(InetAddress.getByName("127.0.0.2"), 80, InetAddress.getByName("127.0.0.9"), 0)) {
					socket.getOutputStream().write("GET /cam.cgi?mode=getstate HTTP/1.0\r\n\r\n".getBytes());
					socket.getInputStream().readAllBytes();
					Thread.sleep(300);
				} catch (Exception e) {
					return;
				}
			}
		});
		other.start();
		try {
			Host.joinWifi("camera");
			start();
			await("connection duplicated", () -> ShadowDialog.getLatestDialog() instanceof FailedDialog
					&& shows(dialogScreen(), "The camera is already connected to another device."));
			click(views(dialogScreen(), Button.class, v -> true).get(0));
			await("not connected", () -> notConnected(R.string.cmn_msg_server_zero));
		} finally {
			// Runs even when the test fails, stopping the other client and waiting for it to end.
			other.interrupt();
			other.join();
		}
	}

	@Test
	public void leavingStopsTheStreamAndComingBackStartsIt() throws Exception {
		Camera camera = camera("127.0.0.2", "Test camera");
		startConnected();
		mController.pause().stop();
		// Leaving must turn the camera's livestream setting off.
		await("stream stopped", () -> "off".equals(camera.get("livestream")));
		// the app hears of it at the next poll
		run(2000);
		mController.restart().resume();
		await("stream started again", () -> "on".equals(camera.get("livestream")));
	}

	@Test
	public void theSetupButtonOpensTheSetupMenu() throws Exception {
		Host.joinWifi("camera");
		start();
		ModeButtons modeBar = views(screen(), ModeButtons.class, v -> true).get(0);
		click(views(modeBar, FigureButton.class, v -> true).get(1));
		// The setup button opens an options menu with four items in this order.
		Menu menu = shadowOf(mActivity).getOptionsMenu();
		assertEquals(4, menu.size());
		String[] titles = { "Connection setup", "Live view setup", "Help", "Terms of use" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}

		// Each item starts its own activity: connection setup for a result, live view setup, and
		// the web view with extra webView set to 2 for help or 3 for the terms.
		shadowOf(mActivity).clickMenuItem(menu.getItem(0).getItemId());
		assertEquals(ConnectionSetupActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(mActivity).clickMenuItem(menu.getItem(1).getItemId());
		assertEquals(LiveViewSetupActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(mActivity).clickMenuItem(menu.getItem(2).getItemId());
		assertEquals(2, shadowOf(mActivity).getNextStartedActivity().getIntExtra("webView", 0));
		shadowOf(mActivity).clickMenuItem(menu.getItem(3).getItemId());
		Intent terms = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(3, terms.getIntExtra("webView", 0));
	}
}
