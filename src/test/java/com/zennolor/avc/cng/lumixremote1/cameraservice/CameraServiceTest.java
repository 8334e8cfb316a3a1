/*
 * Drives CameraService through its binder against a loopback test camera started in setUp. The
 * tests cover search, connect, record mode, the live stream, reading and writing settings, movie
 * recording, a discovery report cut short, and destroying the service while connected. Each test
 * works only through the IControl and IRecord interfaces and checks the result on both sides: the
 * control's getters, and the camera's settings through Camera.get. Each step that goes over the
 * network is awaited by polling, because the result arrives only after the call returns.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zennolor.avc.cng.lumixremote1.AppTest;

import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import camera.Camera;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest extends AppTest {
	private Camera mCamera;
	private IControl mControl;
	private IRecord mRecord;

	/**
	 * Calls onBind directly on the created service, so the binder's control and record interfaces
	 * are used without a ServiceConnection.
	 */
	@Before
	public void setUp() throws Exception {
		mCamera = camera("127.0.0.2", "Test camera");
		mService = Robolectric.buildService(CameraService.class).create();
		CameraService.CameraBinder binder = (CameraService.CameraBinder) mService.get().onBind(new Intent());
		mControl = binder.getControl();
		mRecord = binder.getRecord();
	}

	/**
	 * Starts a search and returns the first device listed. With only the setUp camera running,
	 * that is the camera at 127.0.0.2.
	 */
	private UpnpDevice find() throws InterruptedException {
		mControl.searchDevice();
		await("camera found", () -> !mControl.getUpnpDeviceList().isEmpty());
		return mControl.getUpnpDeviceList().iterator().next();
	}

	/**
	 * States are polled as plain numbers: 1 once connect has finished, and 2 once record mode has
	 * brought up the live stream. setRecordMode is sent only after state 1 has been reached.
	 */
	private UpnpDevice connect() throws InterruptedException {
		UpnpDevice device = find();
		mControl.connect(device);
		await("connected", () -> mControl.getState() == 1);
		mControl.setRecordMode();
		await("live stream connected", () -> mControl.getState() == 2);
		return device;
	}

	@Test
	public void findsTheCameraAndReceivesItsLiveStream() throws Exception {
		// Synchronized lists, because await reads them while the listener adds to them.
		final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
		final List<Integer> ratios = Collections.synchronizedList(new ArrayList<Integer>());
		mRecord.setLiveStreamListener(new ILiveStreamListener() {
			@Override
			public void onReceiveImage(byte[] data, int headerSize, int dataLength) {
				if (data != null) {
					// Keeps only the bytes from headerSize up to dataLength, which is the image
					// after the stream header. The test expects these bytes to begin with the JPEG
					// start marker FF D8.
					frames.add(java.util.Arrays.copyOfRange(data, headerSize, dataLength));
				}
			}

			@Override
			public void onReceiveImageInfo(LiveStreamInfo info) {
				ratios.add(info.zoomRatio);
				assertEquals(4, info.numOfZoomBarParts);
			}
		});

		UpnpDevice device = connect();
		assertEquals("Test camera", device.getFriendlyName());
		assertEquals("uuid-127.0.0.2", device.getUuid());
		assertEquals("127.0.0.2", device.getIpAddress());

		mRecord.liveStreamStart();
		await("frames", () -> frames.size() >= 3);
		byte[] jpeg = frames.get(0);
		assertEquals(0xff, jpeg[0] & 0xff);
		assertEquals(0xd8, jpeg[1] & 0xff);
		assertEquals(Integer.valueOf(10), ratios.get(0));
	}

	@Test
	public void readsTheCameraSettings() throws Exception {
		// The values are the camera's own setting words. The app must map them to its constants,
		// for example sunset to SCENE_TWILIGHT and w1920h1080 to PMD_2100K_169.
		mCamera.set("scenemode", "sunset");
		mCamera.set("intelligentauto", "on");
		mCamera.set("blcompensation", "on");
		mCamera.set("colornightrec", "on");
		mCamera.set("intervalrec", "30");
		mCamera.set("recmode", "w1280h720f30p");
		mCamera.set("pictsize", "w1920h1080");
		connect();

		// Settings arrive after connect returns, so the picture mode is awaited first. The asserts
		// that follow run without waiting.
		await("settings read", () -> mControl.getRecordParam().getPictureMode() == RecordParam.PMD_2100K_169);
		CameraParam cam = mControl.getCameraParam();
		assertEquals(CameraParam.SCENE_TWILIGHT, cam.getSceneMode());
		assertTrue(cam.getInteligentAuto() && cam.getBacklightCorrect() && cam.getNightMode());
		assertEquals(CameraParam.INTERVAL_30, cam.getInterval());
		assertEquals(RecordParam.VMD_1280X720_30, mControl.getRecordParam().getVideoMode());
	}

	@Test
	public void writesTheCameraSettings() throws Exception {
		connect();
		CameraParam cam = new CameraParam();
		cam.setSceneMode(CameraParam.SCENE_FIREWORKS);
		cam.setInteligentAuto(true);
		cam.setInterval(CameraParam.INTERVAL_60);
		mControl.setCameraParam(cam);
		RecordParam rec = new RecordParam();
		rec.setVideoMode(RecordParam.VMD_640X360_30);
		rec.setPictureMode(RecordParam.PMD_300K_43);
		mControl.setRecordParam(rec);

		// Waits on pictsize, which comes from the record settings sent second. The other values
		// are then checked at once.
		await("settings written", () -> "w640h480".equals(mCamera.get("pictsize")));
		assertEquals("fireworks", mCamera.get("scenemode"));
		assertEquals("on", mCamera.get("intelligentauto"));
		assertEquals("60", mCamera.get("intervalrec"));
		assertEquals("w640h360f30p", mCamera.get("recmode"));
		assertEquals(CameraParam.SCENE_FIREWORKS, mControl.getCameraParam().getSceneMode());
	}

	@Test
	public void startsAndStopsMovieRecording() throws Exception {
		connect();
		mRecord.recordStart();
		// The camera's rec setting reads on while recording and off after stopping.
		await("recording", () -> "on".equals(mCamera.get("rec")));
		mRecord.recordStop();
		await("recording stopped", () -> "off".equals(mCamera.get("rec")));
	}

	@Test
	public void aReportCutShortLeavesTheSearchWorking() throws Exception {
		// Checks that a report ending without its last line does not stop later reports from being
		// read. A second camera started afterwards must still be found by a new search.
		find();
		// pavc_dlna closes a report before its last line
		try (SocketChannel report = SocketChannel.open(UnixDomainSocketAddress.of(
				Path.of(System.getenv("PAVC_DLNA_SOCKET_DIR"), "com.zennolor.avc.cng.lumixremote1")))) {
			// Writes two lines only, and the try block closes the channel right after.
			report.write(ByteBuffer.wrap("@type=add\n@name=Cut\n".getBytes()));
		}
		camera("127.0.0.3", "Second camera");
		mControl.searchDevice();
		await("both cameras found", () -> mControl.getUpnpDeviceList().size() == 2);
	}

	@Test
	public void closingTheServiceWhileConnectedDisconnectsAtOnce() throws Exception {
		// Connecting is all this test needs, so record mode is never set.
		mControl.connect(find());
		await("connected", () -> mControl.getState() == 1);

		long started = System.currentTimeMillis();
		mService.destroy();
		// Set to null so the @After does not destroy the service a second time. State 0 must hold
		// as soon as destroy returns, and the whole destroy must take under 5 s.
		mService = null;
		assertEquals(0, mControl.getState());
		assertTrue(System.currentTimeMillis() - started < 5000);
	}
}
