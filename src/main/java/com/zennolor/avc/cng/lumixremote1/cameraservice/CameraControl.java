/*
 * Remote-controls a networked camera by sending HTTP GET requests to its cam.cgi interface and
 * parsing the XML replies. A Timer thread calls run once a second; while polling is enabled, it
 * fetches the camera state, compares it with a snapshot, and reports connection, live-stream,
 * mode, battery and capacity changes to a listener. Public commands go through execSimpleCommand,
 * which turns the reply's result tag into a success or error event and an error code. Scene,
 * interval, recording and picture settings are kept in cached parameter objects, fetched once
 * after polling starts and pushed to the camera when a caller marks them changed. All requests
 * share one client and are serialised on the object's own monitor.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import com.zennolor.avc.cng.lumixremote1.LumixRemoteError;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.XmlNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Extends TimerTask so that the constructor can schedule the instance itself on its private Timer;
 * run therefore executes on that Timer's thread, concurrently with callers of the public methods.
 */
public class CameraControl extends TimerTask {
	private static final String TAG = "CameraService";

	private static final int CAMERA_STATUS_PERIOD = 1000;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 5000;

	/**
	 * Marks camMode and batt as not yet reported by the camera, so the first successful poll
	 * always differs from it when those fields are present.
	 */
	private static final byte RMD_INVALID = -1;

	private static final String CAM_ON = "on";
	private static final String CAM_OFF ="off";

	private static final String CAM_REPLY_TAG ="camrply";
	private static final String CAM_RESULT_TAG ="result";
	private static final String CAM_RESULT_OK ="ok";
	private static final String CAM_RESULT_ERR_BUSY = "err_busy";
	private static final String CAM_RESULT_ERR_CRITICAL = "err_critical";
	private static final String CAM_RESULT_ERR_PARAM = "err_param";
	private static final String CAM_RESULT_ERR_NONSUPPORT = "err_non_support";
	private static final String CAM_RESULT_ERR_SYSTEMERROR = "err_system_error";
	private static final String CAM_RESULT_ERR_ALREADYUSED = "err_already_connected";

	private static final String CAM_STATE_TAG ="state";
	private static final String CAM_STATE_VERSION = "version";
	private static final String CAM_STATE_TOTALPICTNUM = "totalpictnum";
	private static final String CAM_STATE_CURPICTNUM = "curpictnum";
	private static final String CAM_STATE_REMAINCAP = "remaincapacity";
	private static final String CAM_STATE_RECSTATE = "rec";
	private static final String CAM_STATE_HALFSHUTTER = "halfshutter";
	private static final String CAM_STATE_CAMMODE = "cammode";
	
	// camera modes
	private static final byte CAM_MODE_REC = 0;
	private static final byte CAM_MODE_PICT = 1;
	private static final byte CAM_MODE_PLAY = 2;
	
	// cammode values in the state reply
	private static final String CAM_STATE_CAMMODE_REC = "rec";
	private static final String CAM_STATE_CAMMODE_PICT = "pict";
	private static final String CAM_STATE_CAMMODE_PLAY = "play";
	
	private static final String CAM_STATE_LIVESTREAM = "livestream";
	private static final String CAM_STATE_BATT = "batt";
	
	private static final String CAM_SETTING_TAG ="settingvalue";
	private static final String CAM_API_GET_STATE = "/cam.cgi?mode=getstate";
	private static final String CAM_API_GET_SETTING = "/cam.cgi?mode=getsetting&type=%s";
	private static final String CAM_API_SET_SETTING = "/cam.cgi?mode=setsetting&type=%s&value=%s";
	
	private static final String CAM_API_INITIALIZE = "/cam.cgi?mode=camcmd&type=initialize";
	private static final String CAM_API_CARDFORMAT = "/cam.cgi?mode=camcmd&type=format";
	
	private static final String CAM_API_START_LIVE = "/cam.cgi?mode=startstream&value=%d";
	private static final String CAM_API_STOP_LIVE = "/cam.cgi?mode=stopstream";
	
	private static final String CAM_API_CAPTURE = "/cam.cgi?mode=camcmd&value=capture";
	private static final String CAM_API_REC_START = "/cam.cgi?mode=camcmd&value=recstart";
	private static final String CAM_API_REC_STOP = "/cam.cgi?mode=camcmd&value=recstop";
	
	private static final String CAM_API_ZOOM_TELE_NORMAL = "/cam.cgi?mode=camcmd&value=tele-normal";
	private static final String CAM_API_ZOOM_TELE_FAST = "/cam.cgi?mode=camcmd&value=tele-fast";
	private static final String CAM_API_ZOOM_WIDE_NORMAL = "/cam.cgi?mode=camcmd&value=wide-normal";
	private static final String CAM_API_ZOOM_WIDE_FAST = "/cam.cgi?mode=camcmd&value=wide-fast";
	private static final String CAM_API_ZOOM_STOP = "/cam.cgi?mode=camcmd&value=zoomstop";
	
	private static final String CAM_PARAM_SCENEMODE = "scenemode";
	private static final String CAM_PARAM_INTELLIGENTAUTO = "intelligentauto";
	private static final String CAM_PARAM_BLCOMPENSATION = "blcompensation";
	private static final String CAM_PARAM_NIGHTVIEW = "colornightrec";
	private static final String CAM_PARAM_RECMODE = "recmode";
	private static final String CAM_PARAM_PICTSIZE = "pictsize";
	private static final String CAM_PARAM_INTERVAL = "intervalrec";

	/**
	 * Each sReturnOf table pairs position for position with the sKindOf table after it; since both
	 * hold 0..n-1, the setters index the string table directly with the stored value, e.g. scene
	 * mode 3 sends "skin".
	 */
	private static final byte[] sReturnOfScene = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
	};

	private static final String[] sKindOfScene = {
		"off", "sports", "portrait", "skin", "spotlight",
		"lowlight", "snow", "beach", "sunset", "fireworks",
		"scenery", "nightcsenery", "nightportrait"
	};

	private static final byte[] sReturnOfInterval = {
		0, 1, 2, 3, 4
	};
	
	private static final String[] sKindOfInterval = {
		"off", "3", "10", "30", "60"
	};

	private static final byte[] sReturnOfRecmode = {
		0, 1, 2, 3, 4, 5, 6, 7
	};
	
	/**
	 * Entry 0 is empty, so no reply can match it and value 0 has no camera string of its own; the
	 * same holds for sKindOfPictsize.
	 */
	private static final String[] sKindOfRecmode = {
		"", "w1920h1080f60p", "w1920h1080f30p", "w1280h960f30p", "w1280h720f60p",
		"w1280h720f30p", "w640h480f30p", "w640h360f30p"
	};

	private static final byte[] sReturnOfPictsize = {
		0, 1, 2, 3, 4, 5, 6
	};

	private static final String[] sKindOfPictsize = {
		"", "w2848h2136", "w1760h1320", "w640h480", "w3200h1800", "w1920h1080", "w640h360"
	};
	
	/**
	 * Holds the last values parsed from a getstate reply; fields absent from a reply keep their
	 * earlier values, and -1 means never reported.
	 */
	private class CamCgiState {
		public int  totalPicts = -1;
		public int  currentPict = -1;
		public int  remainCap = -1;
		public boolean halfShutter = false;
		public boolean liveStarted = false; 
		public boolean recStarted = false;
		public byte camMode = RMD_INVALID;			// camMode RMD_INVALID means undefined.
		public byte batt = RMD_INVALID;
		public byte maxBatt = 0;
		public String version;
		public CamCgiState() {}
		public CamCgiState(CamCgiState o) {
			totalPicts = o.totalPicts;
			currentPict = o.currentPict;
			remainCap = o.remainCap;
			halfShutter = o.halfShutter;
			liveStarted = o.liveStarted;
			recStarted = o.recStarted;
			camMode = o.camMode;
			batt = o.batt;
			if (o.version != null) {
				version = new String(o.version);
			} else {
				version = null;
			}
		}
	}

	/**
	 * Default prefix used until setCameraIp replaces it; every API path is appended to it.
	 */
	private String mUrlPrefix = "http://192.168.0.1";
	private ICameraEventListener mEventListener;
	/**
	 * Number of consecutive failed polls in run; only a successful getState resets it to 0.
	 */
	private int mConnectErrorCount;
	private boolean mCameraConnected = false;
	private boolean mHasCameraParam = false;
	private boolean mHasRecordParam = false;
	private int mMaxBatt;
	private CameraParam mCameraParam = new CameraParam();
	private RecordParam mRecordParam = new RecordParam();
	private Timer mCyclicTimer;
	/**
	 * Gates run: set by startCyclicPing, cleared by stopCyclicPing, which run itself calls after
	 * repeated failures.
	 */
	private boolean mEnableCyclicPing = false;

	private CamCgiState mState = new CamCgiState();

	/**
	 * One request object and client serve every call; cmdHttpExec is synchronized so that only one
	 * thread uses them at a time.
	 */
	private HttpGet mHttpGet = new HttpGet();
	private DefaultHttpClient mHttpClient =new DefaultHttpClient ();

	/**
	 * Only a 200 status yields a body, decoded as UTF-8. Other statuses deliver CONTROL_ERROR and
	 * give null, which the parse steps then reject.
	 */
	private ResponseHandler<String> mResponceHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException,IOException {
			switch (response .getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					return EntityUtils.toString (response.getEntity(), "UTF-8");
				
				case HttpStatus.SC_NOT_FOUND:
					deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_NORESPONSE);
					break;
					
				default:
					deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_NETWORKERROR);
					break;
			}
			return null;
		}
	};

	public CameraControl() {
		final HttpParams hp = mHttpClient.getParams();
		// Connect and read each give up after 5000 ms, so one unreachable request can block its
		// caller, and the lock on this, for up to about ten seconds.
		HttpConnectionParams.setConnectionTimeout(hp, CONNECT_TIMEOUT );
		HttpConnectionParams.setSoTimeout(hp, SOCKET_TIMEOUT);
		hp.setParameter(org.apache.http.params.CoreProtocolPNames.USER_AGENT,
				"Apache-HttpClient");

		mCyclicTimer = new Timer();
		// First tick runs at once, then every 1000 ms; until startCyclicPing is called each tick
		// returns without doing anything.
		mCyclicTimer.schedule(this, 0, CAMERA_STATUS_PERIOD);
	}

	// sends the error code as a CONTROL_ERROR event
	private void deliverError(LumixRemoteError e) {
		deliverEvent(ICameraEventListener.CONTROL_ERROR, 0,
				e.getError());
	}

	private void deliverEvent(final int event, final int param1, final int param2) {
		if (mEventListener != null) {
			mEventListener.onEventReceived(event, null, param1, param2);
		}
	}

	/**
	 * This is synchronized on this, the same monitor run() and retrieveCameraParams hold, so the
	 * shared HttpGet and client serve one request at a time. Every caught failure delivers
	 * CONTROL_ERROR and then throws. A non-200 status returns null without throwing.
	 */
	private synchronized String cmdHttpExec(final String uri) throws LumixRemoteError {
		try {
			mHttpGet.setURI(new URI(mUrlPrefix + uri));
			return mHttpClient.execute(mHttpGet,mResponceHandler);
		} catch (final ClientProtocolException e) {
			deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_NETWORKERROR);
		} catch (final IOException e) {
			deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_NETWORKERROR);
		} catch (IllegalStateException e) {
			deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_ILLEGALREQ);
		} catch (URISyntaxException e) {
			deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_ILLEGALREQ);
		} catch (NullPointerException e) {
			deliverEvent(ICameraEventListener.CONTROL_ERROR, 0, LumixRemoteError.CONTROL_BADRESPONSE);
		}
		// Reached only through one of the catch blocks, since the try returns; the caller
		// therefore sees both the specific event and this CONTROL_NORESPONSE error.
		throw new LumixRemoteError(LumixRemoteError.CONTROL_NORESPONSE);
	}

	/**
	 * A null or unrecognised result returns the err_critical code and delivers no event. Only "ok"
	 * returns 0 and sends CONTROL_SUCCESS.
	 */
	private int deliverResult(String result) {
		int err = LumixRemoteError.CONTROL_FAILED;

		if (result != null) {
			if (result.equals(CAM_RESULT_OK)) {
				deliverEvent(
						ICameraEventListener.CONTROL_SUCCESS, 0, 0);
				err = 0;
			} else if (result.equals(CAM_RESULT_ERR_BUSY)) {
				deliverEvent(
						ICameraEventListener.CONTROL_ERROR, 0,
						LumixRemoteError.CONTROL_BUSY);
				err = LumixRemoteError.CONTROL_BUSY;
			} else if (result.equals(CAM_RESULT_ERR_CRITICAL)) {
				deliverEvent(
						ICameraEventListener.CONTROL_ERROR, 0,
						LumixRemoteError.CONTROL_FAILED);
				err = LumixRemoteError.CONTROL_FAILED;
			} else if (result.equals(CAM_RESULT_ERR_PARAM)) {
				deliverEvent(
						ICameraEventListener.CONTROL_ERROR, 0,
						LumixRemoteError.CONTROL_ILLEGALPARAM);
				err = LumixRemoteError.CONTROL_ILLEGALPARAM;
			} else if (result.equals(CAM_RESULT_ERR_NONSUPPORT)) {
				deliverEvent(
						ICameraEventListener.CONTROL_ERROR, 0,
						LumixRemoteError.CONTROL_ILLEGALPARAM);
				err = LumixRemoteError.CONTROL_ILLEGALPARAM;
			} else if (result.equals(CAM_RESULT_ERR_SYSTEMERROR)) {
				deliverEvent(
						ICameraEventListener.CONTROL_ERROR, 0,
						LumixRemoteError.CONTROL_CAMERROR);
				err = LumixRemoteError.CONTROL_CAMERROR;
			} else if (result.equals(CAM_RESULT_ERR_ALREADYUSED)) {
				deliverEvent(
						ICameraEventListener.CONTROL_ERROR, 0,
						LumixRemoteError.RECORD_ALREADYUSED);
				err = LumixRemoteError.RECORD_ALREADYUSED;
			}
		}
		return err;
	}
	/**
	 * The root element must be camrply, otherwise the whole reply is rejected with
	 * CONTROL_BADRESPONSE.
	 */
	private XmlNode parseReply(String reply) throws LumixRemoteError {
		XmlNode node = XmlNode.parse(reply);

		if (!node.getName().equals(CAM_REPLY_TAG)) {
			throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
		}
		return node;
	}

	/**
	 * For a reply of the form camrply containing result with text ok, this gives "ok"; a null
	 * body, a wrong root or a missing result tag all become CONTROL_BADRESPONSE.
	 */
	private String parseSimpleResult(String result) throws LumixRemoteError {
		if (result == null) {
			throw new LumixRemoteError(
					LumixRemoteError.CONTROL_BADRESPONSE);
		}
		
		XmlNode node = XmlNode.parse(result);

		if (!node.getName().equals(CAM_REPLY_TAG)) {
			throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
		}
		node = node.getTagNode(CAM_RESULT_TAG);
		if (node == null) {
			throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
		}
		return node.getValue();
	}

	/**
	 * True only when the state element exists and has the named child; getState uses this so that
	 * missing fields leave mState untouched instead of failing.
	 */
	private boolean hasTagValue(XmlNode reply, String tagName, String itemName) {
		boolean value = false;
		XmlNode node = reply.getTagNode(tagName);
		if (node != null) {
			value = node.getTagValue(itemName) != null;
		}
		return value;
	}
	
	private String getReplyTagValue(XmlNode reply, String tagName, String itemName) {
		XmlNode node = reply.getTagNode(tagName);
		return node == null ? null : node.getTagValue(itemName);
	}

	/**
	 * Reads an attribute of the element rather than its child text; the setting readers use this
	 * form with the settingvalue tag.
	 */
	private String getReplyAttrValue(XmlNode reply, String tagName, String itemName) {
		XmlNode node = reply.getTagNode(tagName);
		return node == null ? null : node.getAttrValue(itemName);
	}

	/**
	 * Maps "rec", "pict" and "play" to 0, 1 and 2; any other text, or null, throws
	 * CONTROL_BADRESPONSE and so aborts the rest of getState.
	 */
	private byte parseCamMode(String cammode) throws LumixRemoteError {
		
		if (cammode != null) {
			if (cammode.equals(CAM_STATE_CAMMODE_REC)) {
				return CAM_MODE_REC;
			} else if (cammode.equals(CAM_STATE_CAMMODE_PICT)) {
				return CAM_MODE_PICT;
			} else if (cammode.equals(CAM_STATE_CAMMODE_PLAY)) {
				return CAM_MODE_PLAY;
			}
		}
		throw new LumixRemoteError(
				LumixRemoteError.CONTROL_BADRESPONSE);
	}
	
	/**
	 * Anything other than exactly "on" counts as false, so "off", "" and "ON" all give false; only
	 * null is rejected.
	 */
	private boolean parseOnOff(String onOffStr) throws LumixRemoteError {

		if (onOffStr == null) {
			throw new LumixRemoteError(
					LumixRemoteError.CONTROL_BADRESPONSE);
		}
		return onOffStr.equals(CAM_ON);
	}

	/**
	 * "-3" takes the first branch and gives -3, and "42" gives 42; a positive value beyond int
	 * range is cut to its low 32 bits by the cast. Non-numeric text throws NumberFormatException
	 * rather than LumixRemoteError.
	 */
	private int parseDigit(String digStr) throws LumixRemoteError {
		if (digStr == null) {
			throw new LumixRemoteError(
					LumixRemoteError.CONTROL_BADRESPONSE);
		}
		
		if (digStr.startsWith("-")) {
			return -Integer.parseInt(digStr.substring(1));
		} else {
			return (int) Long.parseLong(digStr);
		}
	}
	
	private String cnvOnOffString(boolean on) {
		return on ? CAM_ON : CAM_OFF;
	}


	// parses "level" or "level/max"; the max part is stored in mState.maxBatt
	private byte parseBattery(String strBatt) throws LumixRemoteError {
		// For "2/3" the level is 2 and maxBatt becomes 3; for "2" the level is 2 and maxBatt keeps
		// its previous value.
		int sep = strBatt.indexOf('/');
		int level = 0;
	
		try {
			if (sep >= 0) {
				String lvlStr = strBatt.substring(0, sep);
				level = parseDigit(lvlStr);
				mState.maxBatt = (byte)parseDigit(strBatt.substring(sep + 1));
			} else {
				level = parseDigit(strBatt);
			}
		} catch (NumberFormatException e) {
		}

		// A non-numeric part leaves level at 0 because the exception is caught above, and this
		// range check then decides whether 0 is accepted.
		if (level < CameraStatus.BATTERY_EMPTY || level > CameraStatus.BATTERY_FULL) {
			throw new LumixRemoteError(
					LumixRemoteError.CONTROL_BADRESPONSE);
		}
		return (byte)level;
	}
	
	/**
	 * Returns 0 on "ok" and an error code otherwise, delivering an event in every case. When the
	 * request itself fails, cmdHttpExec has already sent its own CONTROL_ERROR, so deliverError
	 * adds a second one carrying CONTROL_NORESPONSE.
	 */
	private int execSimpleCommand(String cmd) {
		int err;
		try {
			String result = cmdHttpExec(cmd);
			result = parseSimpleResult(result);
			err = deliverResult(result);
			Dbg.ife(err != 0,TAG, "cmdHttpExec(" + cmd + ")=" + result + ", err=" + err);
		} catch (LumixRemoteError e) {
			deliverError(e);
			err = e.getError();
		}
		return err;
	}
	
	/**
	 * Updates mState field by field, in the order battery, live stream, mode, capacity, half
	 * shutter, picture counts, recording, version. If one field fails to parse, the fields before
	 * it keep their new values and the rest keep their old ones.
	 */
	private void getState() throws LumixRemoteError {
		String result;
		XmlNode reply = null;
	
		try {
			result = cmdHttpExec(CAM_API_GET_STATE);
			reply = parseReply(result);
			// The reply node is released in the finally block below, on both the normal and the
			// throwing path.
			if (reply == null) {
		
				throw new LumixRemoteError(
						LumixRemoteError.CONTROL_BADRESPONSE);
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_BATT)) {
				mState.batt = parseBattery(getReplyTagValue(reply, CAM_STATE_TAG, 
						CAM_STATE_BATT));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_LIVESTREAM)) {
				mState.liveStarted = parseOnOff(getReplyTagValue(reply, CAM_STATE_TAG, 
						CAM_STATE_LIVESTREAM));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_CAMMODE)) {
				mState.camMode = parseCamMode(getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_CAMMODE));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_REMAINCAP)) {
				mState.remainCap = parseDigit(getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_REMAINCAP));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_HALFSHUTTER)) {
				mState.halfShutter = parseOnOff(getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_HALFSHUTTER));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_TOTALPICTNUM)) {
				mState.totalPicts = parseDigit(getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_TOTALPICTNUM));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_CURPICTNUM)) {
				mState.currentPict = parseDigit(getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_CURPICTNUM));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_RECSTATE)) {
				mState.recStarted = parseOnOff(getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_RECSTATE));
			}
			if (hasTagValue(reply, CAM_STATE_TAG, CAM_STATE_VERSION)) {
				mState.version = getReplyTagValue(reply, CAM_STATE_TAG, 
					CAM_STATE_VERSION);
			}
		} finally {
			if (reply != null) {
				reply.recycle();
			}
		}
	}
	/**
	 * Unlike the other setting readers, it reads the value as a child of the state element, not as
	 * an attribute of settingvalue.
	 */
	private int getCamSettingInt(String item) throws LumixRemoteError {
		String result;
		XmlNode reply = null;

		try {
			result = cmdHttpExec(String.format(CAM_API_GET_SETTING, item));
			reply = parseReply(result);
			result = getReplyTagValue(reply, CAM_STATE_TAG, item);
			if (result == null) {
				throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
			}
			try {
				return Integer.parseInt(result);
			} catch (NumberFormatException e) {
				throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
			}
		} finally {
			if (reply != null) {
				reply.recycle();
			}
		}
	}

	/**
	 * Stricter than parseOnOff: only "on" or "off" are accepted, and any other value throws
	 * CONTROL_BADRESPONSE.
	 */
	private boolean getCamSettingBool(String item) throws LumixRemoteError {
		String result;
		XmlNode reply = null;
		
		try {
			result = cmdHttpExec(String.format(CAM_API_GET_SETTING, item));
			reply = parseReply(result);
			result = getReplyAttrValue(reply, CAM_SETTING_TAG, item);
			if (result == null) {
				throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
			}
			if (result.equals(CAM_ON)) {
				return true;
			} else if (result.equals(CAM_OFF)) {
				return false;
			} else {
				throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
			}
		} finally {
			if (reply != null) {
				reply.recycle();
			}
		}
	}
	
	/**
	 * A match returns the paired code, e.g. an intervalrec value of "10" is at index 2 and gives
	 * 2. A missing or unknown value sends CONTROL_BADRESPONSE as an event but still returns a
	 * default instead of throwing.
	 */
	private byte getCamSettingTableIdx(String item, String []kindOfThem, byte []returnOfThem) throws LumixRemoteError {
		String result;
		XmlNode reply = null;
		
		try {
			result = cmdHttpExec(String.format(CAM_API_GET_SETTING, item));
			reply = parseReply(result);
			result = getReplyAttrValue(reply, CAM_SETTING_TAG, item);
			if (result != null) {
				for (int idx = 0; idx < kindOfThem.length; idx++) {
					if (result.equals(kindOfThem[idx])) {
						return returnOfThem[idx];
					}
				}
			}
			deliverError(new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE));
			// unknown value: fall back to the first non-empty entry
			return kindOfThem[0].length() > 0 ? returnOfThem[0] : returnOfThem[1];
		} finally {
			if (reply != null) {
				reply.recycle();
			}
		}
	}
	
	/**
	 * For example, ("intervalrec", "10") sends /cam.cgi?mode=setsetting&type=intervalrec&value=10.
	 * The error code is discarded, so callers learn of failure only through the events.
	 */
	private void setSetting(String item, String value) {
		execSimpleCommand(String.format(CAM_API_SET_SETTING, item, value));
	}
	
	/**
	 * Performs five requests in order, interval and scene first. The first exception stops the
	 * sequence: settings already read stay in mCameraParam, mHasCameraParam stays false, and run
	 * retries the whole sequence on the next tick.
	 */
	private int innerGetCameraParam() {
		synchronized(mCameraParam) {
			try {
				mCameraParam.setInterval(getCamSettingTableIdx(CAM_PARAM_INTERVAL, sKindOfInterval, sReturnOfInterval));
				mCameraParam.setSceneMode(getCamSettingTableIdx(CAM_PARAM_SCENEMODE, sKindOfScene, sReturnOfScene));
				mCameraParam.setInteligentAuto(getCamSettingBool(CAM_PARAM_INTELLIGENTAUTO));
				mCameraParam.setBacklightCorrect(getCamSettingBool(CAM_PARAM_BLCOMPENSATION));
				mCameraParam.setNightMode(getCamSettingBool(CAM_PARAM_NIGHTVIEW));
	
				mHasCameraParam = true;
			} catch (LumixRemoteError e) {
				return e.getError();
			}
		}
		return 0;
	}
	
	/**
	 * Like innerGetCameraParam, but for the video and picture sizes; mHasRecordParam is set only
	 * after both requests succeed.
	 */
	private int innerGetRecordParam() {
		synchronized(mRecordParam) {
			try {
				mRecordParam.setVideoMode(getCamSettingTableIdx(CAM_PARAM_RECMODE, sKindOfRecmode, sReturnOfRecmode));
				mRecordParam.setPictureMode(getCamSettingTableIdx(CAM_PARAM_PICTSIZE, sKindOfPictsize, sReturnOfPictsize));
				mHasRecordParam = true;
			} catch (LumixRemoteError e) {
				return e.getError();
			}
			return 0;
		}
	}
	
	/**
	 * The value is prefixed without checks; text that yields an invalid URI surfaces on the next
	 * request as CONTROL_ILLEGALREQ.
	 */
	public void setCameraIp(String cameraIp) {
		mUrlPrefix = "http://" + cameraIp;
	}

	public void setEventListener(ICameraEventListener listener) {
		mEventListener = listener;
	}

	public CameraParam getCameraParam() {
		return new CameraParam(mCameraParam);
	}

	public RecordParam getRecordParam() {
		return new RecordParam(mRecordParam);
	}

	public void initializeCamera() {
		execSimpleCommand(CAM_API_INITIALIZE);
	}
	
	public void formatCard() {
		execSimpleCommand(CAM_API_CARDFORMAT);
	}
	
	public void setCameraDate(Date date) {
	}
	
	/**
	 * On success the flag is set before the next poll, so a poll that then finds the stream on
	 * sees no change and sends no LIVESTREAM_LIVESTARTED.
	 */
	public void liveStreamStart(int portNo) {
		// Under PC emulation, LIVESTREAM_LIVESTARTED is delivered before the request whenever the
		// stream is already marked started.
		if (Dbg.isPcEmulation() && mState.liveStarted) {	
			mEventListener.onEventReceived(ICameraEventListener.LIVESTREAM_LIVESTARTED, null, 0, 0);
		}
		Dbg.d(TAG,"liveStreamStart");
		int ret = execSimpleCommand(String.format(CAM_API_START_LIVE, portNo));
		if (ret == 0) {
			mState.liveStarted = true;
		}
	}
	
	public void liveStreamStop() {
		int err = execSimpleCommand(CAM_API_STOP_LIVE);
		// Cleared whether or not the stop request succeeded, so a poll that still finds the stream
		// on reports LIVESTREAM_LIVESTARTED.
		mState.liveStarted = false;
		if (Dbg.isPcEmulation() && err == 0) {
			mEventListener.onEventReceived(ICameraEventListener.LIVESTREAM_LIVESTOPPED, null, 0, 0);
		}
	}
	
	/**
	 * Sends no request and re-reports the last polled mode, which is RMD_INVALID (-1) before the
	 * first successful poll.
	 */
	public void recMode() {
		Dbg.d(TAG, "[CAMMODE] CamMode(" + mState.camMode + ")");
		mEventListener.onEventReceived(ICameraEventListener.CONTROL_CAMMODE, null, mState.camMode, 0);
	}
	
	public void takePicture() {
		// CONTROL_CAPTURE_ERR is sent on any failure, in addition to the error event.
		int err = execSimpleCommand(CAM_API_CAPTURE);
		if (err != 0) {
			mEventListener.onEventReceived(ICameraEventListener.CONTROL_CAPTURE_ERR, null, 0, 0);
		}
	}
	
	public void recStart() {
		execSimpleCommand(CAM_API_REC_START);
	}

	public void recStop() {
		execSimpleCommand(CAM_API_REC_STOP);
	}

	/**
	 * Holds the mCameraParam lock across the camera requests, taking this inside it, the same
	 * order run uses. Each changed field is copied into the cache before its request is sent, so
	 * the cache holds the new value even if the camera rejects it. Change flags are cleared on
	 * both the caller's object and the cache.
	 */
	public void setCameraParam(CameraParam param) {
		synchronized(mCameraParam) {
			if (param.isSceneModeChanged()) {
				mCameraParam.setSceneMode(param.getSceneMode());
				// The scene mode is used as an index into sKindOfScene, so it must be 0 to 12.
				setSetting(CAM_PARAM_SCENEMODE, sKindOfScene[param.getSceneMode()]);
				param.clearSceneModeChanged();
				mCameraParam.clearSceneModeChanged();
			}

			if (param.isInteliAutoChanged()) {
				mCameraParam.setInteligentAuto(param.getInteligentAuto());
				setSetting(CAM_PARAM_INTELLIGENTAUTO, cnvOnOffString(param.getInteligentAuto()));
				param.clearInteliAutoChanged();
				mCameraParam.clearInteliAutoChanged();
			}
			
			if (param.isBacklightCorrectChanged()) {
				mCameraParam.setBacklightCorrect(param.getBacklightCorrect());
				setSetting(CAM_PARAM_BLCOMPENSATION, cnvOnOffString(param.getBacklightCorrect()));
				param.clearBacklightCorrectChanged();
				mCameraParam.clearBacklightCorrectChanged();
			}
			
			// Eco mode, shutter sound and notify sound are only stored in the cache; no request is
			// sent for them.
			if (param.isEcoModeChanged()) {
				mCameraParam.setEcoMode(param.getEcoMode());
				param.clearEcoModeChanged();
				mCameraParam.clearEcoModeChanged();
			}
			
			if (param.isNightModeChanged()) {
				mCameraParam.setNightMode(param.getNightMode());
				setSetting(CAM_PARAM_NIGHTVIEW, cnvOnOffString(param.getNightMode()));
				param.clearNightModeChanged();
				mCameraParam.clearNightModeChanged();
			}
	
			if (param.isIntervalChanged()) {
				mCameraParam.setInterval(param.getInterval());
				setSetting(CAM_PARAM_INTERVAL, sKindOfInterval[param.getInterval()]);
				param.clearIntervalChanged();
				mCameraParam.clearIntervalChanged();
			}
			
			if (param.isShutterSoundChanged()) {
				mCameraParam.setShutterSound(param.getShutterSound());
				param.clearShutterSoundChanged();
				mCameraParam.clearShutterSoundChanged();
			}
			
			if (param.isNotifySoundChanged()) {
				mCameraParam.setNotifySound(param.getNotifySound());
				param.clearNotifySoundChanged();
				mCameraParam.clearNotifySoundChanged();
			}
		}
		
	}
	
	/**
	 * Same pattern as setCameraParam; video mode must be 0 to 7 and picture mode 0 to 6 to index
	 * their string tables.
	 */
	public void setRecordParam(RecordParam param) {
		synchronized(mRecordParam) {
			if (param.isVideoModeChanged()) {
				mRecordParam.setVideoMode(param.getVideoMode());
				setSetting(CAM_PARAM_RECMODE, sKindOfRecmode[param.getVideoMode()]);
				param.clearVideoModeChanged();
				mRecordParam.clearVideoModeChanged();
			}
			
			if (param.isPictureModeChanged()) {
				mRecordParam.setPictureMode(param.getPictureMode());
				setSetting(CAM_PARAM_PICTSIZE, sKindOfPictsize[param.getPictureMode()]);
				param.clearPictureModeChanged();
				mRecordParam.clearPictureModeChanged();
			}
		}
	}

	/**
	 * Clearing both flags makes the next tick fetch both parameter sets again, and isReady stays
	 * false until both fetches have succeeded.
	 */
	public void startCyclicPing() {
		mEnableCyclicPing  = true;
		mHasCameraParam = false;
		mHasRecordParam = false;
	}
	
	/**
	 * liveStarted is cleared so that a later poll reporting the stream as on delivers
	 * LIVESTREAM_LIVESTARTED again.
	 */
	public void stopCyclicPing() {
		mEnableCyclicPing  = false;
		mState.liveStarted = false;
	}
	
	/**
	 * Turns true only after run has completed both parameter fetches since the last
	 * startCyclicPing.
	 */
	public boolean isReady() {
		return mHasCameraParam && mHasRecordParam;
	}
	
	/**
	 * liveStarted is cleared outside the lock, before polling. On success CONTROL_CAMMODE,
	 * CONTROL_BATTERY and CONTROL_REMAINCAP are sent whether or not the values changed. On
	 * failure only a log line is added to the events cmdHttpExec already sent.
	 */
	public void retrieveCameraParams() {
		mState.liveStarted = false;
		synchronized(this) {
			try {
				getState();
		
				Dbg.d(TAG, "[CAMMODE] CamMode(" + mState.camMode + ")");
				// Calls the listener directly, without the null check deliverEvent makes, so a
				// listener must be set before this is called.
				mEventListener.onEventReceived(ICameraEventListener.CONTROL_CAMMODE, null, mState.camMode, 0);
		
				Dbg.d(TAG, "BatteryLevel=" + mState.batt);
				mEventListener.onEventReceived(ICameraEventListener.CONTROL_BATTERY, null, mState.batt, mState.maxBatt);

				Dbg.d(TAG, "RemainCapacity=" + mState.remainCap);
				mEventListener.onEventReceived(ICameraEventListener.CONTROL_REMAINCAP, null, mState.remainCap, 0);
			} catch(LumixRemoteError e) {
				Dbg.e(TAG, "retrieve state error.");
			}
		}
	}
	
	public void zoomTele(boolean fast) {
		if (fast) {
			execSimpleCommand(CAM_API_ZOOM_TELE_FAST);
		} else {
			execSimpleCommand(CAM_API_ZOOM_TELE_NORMAL);
		}
	}
	
	public void zoomWide(boolean fast) {
		if (fast) {
			execSimpleCommand(CAM_API_ZOOM_WIDE_FAST);
		} else {
			execSimpleCommand(CAM_API_ZOOM_WIDE_NORMAL);
		}
	}

	public void zoomStop() {
		execSimpleCommand(CAM_API_ZOOM_STOP);
	}

	/**
	 * Timer.cancel stops future ticks but does not interrupt a tick already running; the
	 * connection manager is shut down after that.
	 */
	public void shutdown() {
		mCyclicTimer.cancel();
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	// periodic state poll; reports changes and a disconnect after repeated failures
	@Override
	public void run() {
		// A tick is skipped entirely while polling is disabled, including the parameter fetches
		// below.
		if (mEnableCyclicPing) {
			CamCgiState st;
			synchronized(this) {
				try {
					// The snapshot is taken inside the lock and just before getState, so each
					// comparison below sees exactly one poll's changes.
					st = new CamCgiState(mState);
					getState();
					mConnectErrorCount = 0;
					// CONTROL_CONNECTED is sent on the first success and again after every
					// reconnect.
					if (!mCameraConnected) {
						mEventListener.onEventReceived(ICameraEventListener.CONTROL_CONNECTED, null, 0, 0);
					}
					mCameraConnected = true;
		
					// For example, if the snapshot has liveStarted false and the camera now
					// reports livestream "on", LIVESTREAM_LIVESTARTED is sent once; later polls
					// that still find it on send nothing more.
					if (st.liveStarted != mState.liveStarted) {
						if (mState.liveStarted) {
							Dbg.d(TAG, "[STATE] LiveStream Started");
							mEventListener.onEventReceived(ICameraEventListener.LIVESTREAM_LIVESTARTED, null, 0, 0);
						} else {
							Dbg.d(TAG, "[STATE] LiveStream Stopped");
							mEventListener.onEventReceived(ICameraEventListener.LIVESTREAM_LIVESTOPPED, null, 0, 0);
						}
					}
		
					if (st.camMode != mState.camMode) {
						Dbg.d(TAG, "[CAMMODE] CamMode(" + mState.camMode + ")");
						mEventListener.onEventReceived(ICameraEventListener.CONTROL_CAMMODE, null, mState.camMode, 0);
					}
		
					// The maximum level is passed alongside the level, but only a change in the
					// level itself triggers the event.
					if (st.batt != mState.batt) {
						Dbg.d(TAG, "BatteryLevel=" + mState.batt);
						mEventListener.onEventReceived(ICameraEventListener.CONTROL_BATTERY, null, mState.batt, mState.maxBatt);
					}
		
					if (st.remainCap != mState.remainCap) {
						Dbg.d(TAG, "RemainCapacity=" + mState.remainCap);
						mEventListener.onEventReceived(ICameraEventListener.CONTROL_REMAINCAP, null, mState.remainCap, 0);
					}
				} catch(LumixRemoteError e) {
					mConnectErrorCount++;
		
					// Disconnect is declared only after six failures in a row, about six ticks.
					// CONTROL_DISCONNECTED is sent only if the camera was connected, and polling
					// then stops. The count is reset only by a success, so after a restart one more
					// failure stops polling again.
					if (mConnectErrorCount > 5) {
						if (mCameraConnected) {
							Dbg.e(TAG, "CameraDisconnected");
							mEventListener.onEventReceived(ICameraEventListener.CONTROL_DISCONNECTED, null, 0, LumixRemoteError.CONTROL_NETWORKERROR);
						}
						mCameraConnected = false;
						stopCyclicPing();
					}
				}
			}
			// Runs after the lock on this is released, even when the poll above failed; the
			// requests inside take this again through cmdHttpExec.
			synchronized(mCameraParam) {
				if (!mHasCameraParam) {
					innerGetCameraParam();
				}
			}

			synchronized(mRecordParam) {
				if (!mHasRecordParam) {
					innerGetRecordParam();
				}
			}
		}
	}
}
