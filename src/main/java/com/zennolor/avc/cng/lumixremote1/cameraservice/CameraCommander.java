/*
 * Runs a camera controller that queues every command and every component event onto one
 * HandlerThread, so its state machine is only changed from that thread. Callers post MSG_*
 * commands, and the LiveStream, CameraControl and UpnpMediaBrowser components report back through
 * onEventReceived, which re-posts each event tagged with MSG_EVENT. handleEvent picks the handler
 * for the current CameraStatus state, and that handler moves the state and issues the next step
 * according to mReqState. After each event, the listener sees the raw event first and then a
 * snapshot of the status. A Wi-Fi and connectivity receiver pushes disconnects to the front of the
 * queue, and destroy() waits on a latch until the machine reaches ST_SUSPEND.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zennolor.avc.cng.lumixremote1.LumixRemoteError;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CameraCommander implements ICameraEventListener, Handler.Callback {
	private static final String TAG = "CameraService";
	/**
	 * Tags forwarded component events; handleMessage accepts a what only when bits 16 to 19 equal
	 * 1, and it takes the event from the low 16 bits, e.g. event 5 is posted as 0x10005 and
	 * decoded back to 5.
	 */
	private static final int  MSG_EVENT = 0x10000;
	
	/**
	 * Command codes for handleMessage; they must stay below 0x10000 so they can never look like an
	 * event.
	 */
	public static final int MSG_RECMODE = 1;
	public static final int MSG_SET_CAMERADATE = 3;
	public static final int MSG_SET_CAMERAPARAM = 4;
	public static final int MSG_SET_RECPARAM = 6;
	public static final int MSG_PING = 8;
	public static final int MSG_DESTROY = 9;
	public static final int MSG_CONNECT = 10;
	public static final int MSG_DEVSEARCH = 11;
	public static final int MSG_STOPDEVSEARCH = 12;
	public static final int MSG_UPNP_RESTART = 13;
	
	public static final int MSG_LIVE_START = 20;
	public static final int MSG_LIVE_STOP = 21;

	public static final int MSG_REC_START = 22;
	public static final int MSG_REC_STOP = 23;
	public static final int MSG_TAKE_PICTURE = 24;
	
	public static final int MSG_ZOOM_TELE = 25;
	public static final int MSG_ZOOM_WIDE = 26;
	public static final int MSG_ZOOM_STOP = 27;

	public static final int MSG_STARTUP = 100;	
	
	/**
	 * 内部状態
	 */

	private String mCameraIp;
	private String mMyIp;
	private int mPortNo;
	/**
	 * Requested goal that steers each state transition: 1 is set by MSG_CONNECT, 2 means keep the
	 * live connection without streaming (rec mode or live stop), 3 means stream, and 0 is set on
	 * teardown.
	 */
	private byte mReqState; // 接続後にライブ要求した場合に使用

	/**
	 * Working status, changed only on the handler thread; others see copies made by getStatus or
	 * handleEvent.
	 */
	private CameraStatus mStatus = CameraStatus.obtain();
	
	private UpnpDevice mUpnpDevice = null;
	/**
	 * Last snapshot handed to the status listener; it is held until the next delivery recycles it.
	 */
	private CameraStatus mLastStatus = null;

	/** 通知 */
	private ICameraStatusListener mStatusListener = null;
	private ICameraEventListener mEventListener = null;

	
	private HandlerThread mThread = new HandlerThread("CameraCommander");
	/**
	 * Created by destroy() just before it posts MSG_DESTROY; handleEvent counts it down once an
	 * event leaves the state at ST_SUSPEND.
	 */
	private CountDownLatch mSuspendSignal = null;
	/**
	 * Starts true, so only a reconnect that follows a reported loss triggers MSG_UPNP_RESTART.
	 */
	private boolean mConnected = true;

	/**
	 * Handler
	 */
	private Handler mCmdHandler = null;
	private Context mContext;

	private LiveStream mLiveStream;
	private CameraControl mCameraControl;
	private UpnpMediaBrowser mUpnpMediaBrowser;
	
	/** Wi-Fi,Ethernet切断(切替)の検知用のレシーバを初期化 */
	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			if (action.equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = wm.getWifiState();
				if (wifiState == WifiManager.WIFI_STATE_ENABLED){
					Dbg.d(TAG, "WifiReceiver Wifi - Enabled");
				}
				else if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING){
					Dbg.e(TAG, "WifiReceiver Wifi - Disabling or Disabled");
					// Posted at the front of the queue so that the disconnect is handled before
					// any commands still waiting in the queue.
					mCmdHandler.sendMessageAtFrontOfQueue(
							mCmdHandler.obtainMessage(MSG_EVENT | CONTROL_DISCONNECTED, 0, LumixRemoteError.CONTROL_NETWORKERROR, null));
				}
			}
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) 
				                     context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// With no active network, or one that is not connected, the else branch reports a
				// network error as CONTROL_DISCONNECTED.
				if (info != null && cm.getActiveNetworkInfo().isConnected()) {
					Dbg.d(TAG, "ConnectivityManager connected");
					// The guard makes a run of connected broadcasts restart UPnP only once after
					// each loss.
					if (!mConnected) {
						mConnected = true;
						mCmdHandler.sendEmptyMessage(MSG_UPNP_RESTART);
					}
				} else {
					Dbg.e(TAG, "ConnectivityManager disconnected");
					mCmdHandler.sendMessageAtFrontOfQueue(
							mCmdHandler.obtainMessage(MSG_EVENT | CONTROL_DISCONNECTED, 0, LumixRemoteError.CONTROL_NETWORKERROR, null));
					mConnected = false;
				}
			}
		}
	};

	
	//===========================================================
	//////// functions ////////////////////////////////////////////
	//===========================================================
	public CameraCommander(Context context, ICameraStatusListener pListener, ICameraEventListener pEventListener) {
		mContext = context;
		mStatusListener = pListener;
		mEventListener = pEventListener;

		mLiveStream = new LiveStream(this);

		mCameraControl = new CameraControl();
		mCameraControl.setEventListener(this);

		mUpnpMediaBrowser = new UpnpMediaBrowser(context);
		mUpnpMediaBrowser.setEventListener(this);	    

		// getLooper below blocks until the started thread has its Looper, so the Handler can be
		// created right after start.
		if(!mThread.isAlive()) {
			mThread.start();
		}

		// コマンド処理用Handler
		mCmdHandler = new Handler(mThread.getLooper(), this);

		// Wi-Fi接続状態の変化を検出する仕組みの起動
		mContext.registerReceiver(mWifiReceiver,
				new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		// The receiver is registered last, once mCmdHandler exists, because onReceive posts to it;
		// the one unregisterReceiver in destroy() removes both registrations.
		mContext.registerReceiver(mWifiReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** 
	 * 	非公開メソッド群----------------------------------------
	 */

	private void deliverStatus(CameraStatus status) {
		// CameraCommanderのMessageQueueから呼び出すが、
		// このメソッドがActivity側で非同期でならないことを前提とする(synchronized代用)
		mStatusListener.onReceiveStatus(status);
		// The previous snapshot is recycled only after the new one is stored, under the same lock
		// getStatus takes.
		synchronized (this) {
			if (mLastStatus != null) mLastStatus.recycle();
			mLastStatus = status;
		}
	}

	private void deliverError(int error) {
		// 自分自身のError状態をセットして即座にディスパッチ
		CameraStatus status = getStatus();
		// The error goes only into this copy, so mStatus keeps its own error field untouched.
		status.setError(error);
		Dbg.d(TAG, "deliverError(" + error + ")");
		// deliverStatus keeps the status as mLastStatus and recycles it once it is replaced.
		deliverStatus(status);
	}

	/**
	 * カメラが不達のため各サービスを停止
	 * @param error 不達理由
	 */
	private void disconnectByCamera(int error)
	{
		// The error is flagged on mStatus and is delivered with the snapshot that handleEvent
		// sends after this event.
		mStatus.setError(LumixRemoteError.CONTROL_DISCONNECTED); // カメラ不達を通知しておく
		mCameraControl.stopCyclicPing();
		if (mStatus.getState() == CameraStatus.ST_UPNPREADY
				|| mStatus.getState() == CameraStatus.ST_CONNECTED) {
			// Liveの再接続は行わない
		} else if (mStatus.getState() == CameraStatus.ST_LIVEREADY
				|| mStatus.getState() == CameraStatus.ST_LIVESTREAM) {
			// ライブ配信中は切断
			mLiveStream.liveDisconnect();
		}
		// Live is stopped first, then the media server session and the browser; the cleared IP
		// makes a later live start from ST_SUSPEND fail with CONTROL_ILLEGALREQ.
		mUpnpMediaBrowser.dmsDisconnect();
		mUpnpMediaBrowser.stop();
		mCameraIp = null;
		mUpnpDevice = null;
		mReqState = 0; 
	}
	
	private void onEventAtSuspend(int event, Object obj, int arg1, int arg2)
	{
		// In ST_SUSPEND only a UPnP connect moves the machine; other events only reach the
		// listeners.
		if (event == UPNP_CONNECTED) {
			mStatus.setState(CameraStatus.ST_CONNECTED);
			mCameraControl.startCyclicPing();
			mUpnpDevice = (UpnpDevice) obj;
			mCameraIp = mUpnpDevice.getIpAddress();
			Dbg.setCameraName(mUpnpDevice.getFriendlyName());
			Dbg.d(TAG, "Upnp_connected to " + mCameraIp);
			mCameraControl.setCameraIp(mCameraIp);
			
			// ライブビュー要求済みなら接続後にライブ接続する
			if (mReqState == 2 ||
					mReqState == 3) {
				// A live request made before the device connected (mReqState 2 or 3) is carried
				// out here, right after the camera IP is known.
				mLiveStream.liveConnect(mCameraIp, mMyIp);
			}
		} else if (event == UPNP_ERROR) {
			Dbg.e(TAG, String.format("EventAtSuspend error=%08x ignored", arg2));
		}
	}

	private void onEventAtConnected(int event, Object obj, int arg1, int arg2)
	{
		if (event == LIVESTREAM_CONNECTED) {
			// arg1 carries the live stream port, which later liveStreamStart calls reuse.
			mPortNo = arg1;
			mCameraControl.startCyclicPing();
			mStatus.setRecState(CameraStatus.RST_READY);
			mStatus.setState(CameraStatus.ST_LIVEREADY);
			
			// Only a streaming request (3) starts the stream now; with 2 the connection stays idle
			// in ST_LIVEREADY.
			if (mReqState == 3) {
				mLiveStream.resetZoomBarInfo();
				mCameraControl.liveStreamStart(mPortNo);
			} else if (mReqState == 2) {
				// NOP
			} else {
				// Reached when mReqState is not 2 or 3, a case the assertion treats as impossible
				// here.
				Dbg.a(false);
			}
		} else if (event == UPNP_ABORTED) {
			Dbg.d(TAG, "Connected - UPNP_ABORTED");
			mStatus.setState(CameraStatus.ST_SUSPEND);
		} else if (event == UPNP_DISCONNECTED) {
			// If a live goal is pending, the live connection is opened again instead of dropping
			// to ST_SUSPEND.
			if (mReqState == 2 ||
					mReqState == 3) { 
				mLiveStream.liveConnect(mCameraIp, mMyIp);
			} else {
				mUpnpMediaBrowser.dmsDisconnect();
				mStatus.setState(CameraStatus.ST_SUSPEND);
				mReqState = 0;
			}
		} else if (event == LIVESTREAM_LIVESTARTED) {
			mStatus.setState(CameraStatus.ST_SUSPEND);
		} else if (event == UPNP_ERROR) {
			Dbg.e(TAG, String.format("EventAtConnected error=%08x ignored", arg2));
		} else if (event == CONTROL_DISCONNECTED) {
			disconnectByCamera(arg2);
		} else if (event == UPNP_DEVREMOVED) {
			UpnpDevice udev = (UpnpDevice) obj;
			// Only a removal of the device currently in use disconnects; other devices are
			// ignored, and so is any removal once a disconnect has cleared mUpnpDevice.
			if (mUpnpDevice != null && udev.getUuid().equals(mUpnpDevice.getUuid())) {
				disconnectByCamera(arg2);
			}
		}
	}
	
	private void onEventAtLiveStream(int event, Object obj, int arg1, int arg2)
	{
		// Handles both ST_LIVEREADY and ST_LIVESTREAM; each stop or start report is checked
		// against mReqState and corrected, so a request changed mid-transition still wins.
		if (event == LIVESTREAM_LIVESTOPPED) {
			mStatus.setState(CameraStatus.ST_LIVEREADY);
			// Goals 1 and 0 need no live link, so the stopped stream leads on to a live
			// disconnect; 3 restarts the stream, e.g. a start issued while a stop was pending.
			if (mReqState == 1) {
				mLiveStream.liveDisconnect();
			} else if (mReqState == 2) {
				// NOP
			} else if (mReqState == 3) {
				mLiveStream.resetZoomBarInfo();
				mCameraControl.liveStreamStart(mPortNo);
			} else if (mReqState == 0) {
				mLiveStream.liveDisconnect();
			} else {
				Dbg.a(false);
			}
		} else if (event == LIVESTREAM_LIVESTARTED) {
			// A stream that started when the goal is not 3 is stopped again, or for goal 0 the
			// live link is dropped.
			mStatus.setState(CameraStatus.ST_LIVESTREAM);
			if (mReqState == 1
					|| mReqState == 4) {
				mCameraControl.liveStreamStop();
			} else if (mReqState == 3) {
				// NOP
			} else if (mReqState == 2) {
				mCameraControl.liveStreamStop();
			} else if (mReqState == 0) {
				mLiveStream.liveDisconnect();
			} else {
				Dbg.a(false);
			}
		} else if (event == LIVESTREAM_DISCONNECTED) {
			// エラー発生時は切断されるはず
			Dbg.d(TAG, "LiveStream - LIVESTREAM_DISCONNECTED");
			// Falls back to ST_CONNECTED; goal 0 continues teardown through dmsDisconnect, while
			// goals 2 and 3 reconnect live.
			mStatus.setRecState(CameraStatus.RST_SUSPEND);
			mStatus.setState(CameraStatus.ST_CONNECTED);
			mCameraControl.stopCyclicPing();
			
			// With goal 1 the UPnP connection is kept and the machine rests in ST_CONNECTED.
			if (mReqState == 1) {
			} else if (mReqState == 0) {
				mUpnpMediaBrowser.dmsDisconnect();
			} else if (mReqState == 2) {
				mLiveStream.liveConnect(mCameraIp, mMyIp);
			} else if (mReqState == 3) {
				mLiveStream.liveConnect(mCameraIp, mMyIp);
			} else {
				Dbg.a(false);
			}
		} else if (event == CONTROL_CAMMODE) {
			mStatus.setRecMode((byte)arg1);
		} else if (event == LIVESTREAM_ERROR) {
        	Dbg.e(TAG, String.format("EventAtLiveStream error=%08x", arg2));
			mStatus.setError(arg2); // CameraStatusに通知
        } else if (event == UPNP_DISCONNECTED) {
			// A running stream is stopped before the live link and the media server are dropped,
			// and the goal is cleared.
			if (mStatus.getState() == CameraStatus.ST_LIVESTREAM) {
				mCameraControl.liveStreamStop();
			}
			mLiveStream.liveDisconnect();
			mUpnpMediaBrowser.dmsDisconnect();
			mStatus.setState(CameraStatus.ST_SUSPEND);
			mReqState = 0;
        } else if (event == CONTROL_DISCONNECTED) {
        	disconnectByCamera(arg2);
		} else if (event == UPNP_DEVREMOVED) {
			UpnpDevice udev = (UpnpDevice) obj;
			if (mUpnpDevice != null && udev.getUuid().equals(mUpnpDevice.getUuid())) {
				disconnectByCamera(arg2);
			}
		}
	}
	
	private void onEventAtUpnpReady(int event, Object obj, int arg1, int arg2)
	{
		// Leaving ST_UPNPREADY resets the play state; a pending live goal reconnects if a camera
		// IP is known and otherwise reports CONTROL_ILLEGALREQ.
		if (event == UPNP_DISCONNECTED) {
			mStatus.setPlayState(CameraStatus.PST_SUSPEND);
			mStatus.setState(CameraStatus.ST_SUSPEND);
			mCameraControl.stopCyclicPing();

			// mCameraIp is checked here because disconnectByCamera may already have cleared it.
			if (mReqState == 2
					|| mReqState == 3) {
				if (mCameraIp != null) {
					mLiveStream.liveConnect(mCameraIp, mMyIp);
				} else {
					mStatus.setError(LumixRemoteError.CONTROL_ILLEGALREQ);
					mReqState = 0;
				}
			} else {
				// 何もしない
			}
		} else if (event == LIVESTREAM_CONNECTED) {
			mPortNo = arg1;
			mCameraControl.startCyclicPing();
			mStatus.setRecState(CameraStatus.RST_READY);
			mStatus.setState(CameraStatus.ST_LIVEREADY);
			if (mReqState == 3) {
				mLiveStream.resetZoomBarInfo();
				mCameraControl.liveStreamStart(mPortNo);
			} else if (mReqState == 2) {
				// NOP
			} else {
				Dbg.a(false);
			}
		} else if (event == CONTROL_DISCONNECTED) {
			disconnectByCamera(arg2);
		} else if (event == UPNP_DEVREMOVED) {
			UpnpDevice udev = (UpnpDevice) obj;
			if (mUpnpDevice != null && udev.getUuid().equals(mUpnpDevice.getUuid())) {
				disconnectByCamera(arg2);
			}
		}
	}

	/**
	 * Runs only on the handler thread: it applies the event to mStatus through the handler for the
	 * current state, then updates battery and remaining-shot counts, notifies the event listener,
	 * and publishes a snapshot.
	 */
	private void handleEvent(int event, Object obj, int arg1, int arg2) {
		{
			// CameraStatusを更新
			if (mStatus.getState() == CameraStatus.ST_SUSPEND){
				onEventAtSuspend(event, obj, arg1, arg2);
			} else if (mStatus.getState() == CameraStatus.ST_CONNECTED){
				onEventAtConnected(event, obj, arg1, arg2);
			} else if (mStatus.getState() == CameraStatus.ST_LIVEREADY) {
				onEventAtLiveStream(event, obj, arg1, arg2);
			} else if (mStatus.getState() == CameraStatus.ST_LIVESTREAM) {
				onEventAtLiveStream(event, obj, arg1, arg2);
			} else if (mStatus.getState() == CameraStatus.ST_UPNPREADY) {
				onEventAtUpnpReady(event, obj, arg1, arg2);
			}
			// 一時停止中はカウントダウン
			if (mSuspendSignal != null && mStatus.getState() == CameraStatus.ST_SUSPEND){
				// This is where destroy() is released: any event that leaves the machine in
				// ST_SUSPEND while a latch exists counts it down, including the MSG_PING
				// NULL_EVENT.
				mSuspendSignal.countDown();
			}
			if (event == CONTROL_BATTERY){
				mStatus.setBatteryLevel((byte)arg1);
			}
			if (event == CONTROL_REMAINCAP){
				mStatus.setRemainShot(arg1);
			}
			
			// イベントリスナーへ先に通知
			mEventListener.onEventReceived(event, obj, arg1, arg2);
			
			// 自分自身のステータスを更新
			CameraStatus status = CameraStatus.obtain(mStatus);
			// A copy is delivered so that the listener never shares mStatus, which keeps changing
			// on this thread.
			deliverStatus(status);
			Dbg.ife(mStatus.getError() != 0, TAG, String.format("deliverStatus error=%08x", mStatus.getError()));
			// Errors are one-shot: each is reported in exactly one snapshot and then cleared.
			mStatus.setError(0); // 伝達したらリセット
		}
	}

	/**
	 * Reads the camera parameters through CameraControl; MSG_PING repeats it while the control is
	 * not ready.
	 */
	private void startup() {
		mCameraControl.retrieveCameraParams();
	}

	private void innerDestroy() {
		Dbg.d(TAG, "innerDestroy");
		// Each case takes the first step toward state 0, where destroy() is released.
		switch (mStatus.getState()) {
		case CameraStatus.ST_SUSPEND:
			mUpnpMediaBrowser.stop();
			break;
		case CameraStatus.ST_CONNECTED:
			mReqState = 0;
			mUpnpMediaBrowser.dmsDisconnect();
			break;
		case CameraStatus.ST_LIVEREADY:
			mReqState = 0;
			mLiveStream.liveDisconnect();
			break;
		case CameraStatus.ST_LIVESTREAM:
			mReqState = 0;
			mCameraControl.liveStreamStop();
			break;
		case CameraStatus.ST_UPNPREADY:
			mReqState = 0;
			mUpnpMediaBrowser.dmsDisconnect();
			break;
		default:
			deliverError(LumixRemoteError.CONTROL_ILLEGALREQ);
		}
	}

	/**
	 * From ST_CONNECTED or ST_UPNPREADY this opens the live connection without streaming; if live
	 * is already connected it does nothing, and in other states it reports an illegal request.
	 */
	private void innerRecMode() {
		switch (mStatus.getState()) {
		case CameraStatus.ST_CONNECTED:
			mReqState = 2;
			mLiveStream.liveConnect(mCameraIp, mMyIp);
			break;
		case CameraStatus.ST_UPNPREADY:
			mReqState = 2;
			mLiveStream.liveConnect(mCameraIp, mMyIp);
			break;
		case CameraStatus.ST_LIVEREADY:
			break;
		case CameraStatus.ST_LIVESTREAM:
			break;
		default:
			deliverError(LumixRemoteError.CONTROL_ILLEGALREQ);
		}
	}

	/**
	 * Sets goal 3 and takes whatever step moves closer to streaming; the later connect and stop
	 * reports finish the job through the event handlers.
	 */
	private void liveStreamStart() {
		switch (mStatus.getState()) {
		case CameraStatus.ST_SUSPEND:
			// From ST_SUSPEND a live connect is possible only if setNetworkAddress or an earlier
			// UPnP connect left a camera IP.
			if (mCameraIp != null) {
				mReqState = 3;
				mLiveStream.liveConnect(mCameraIp, mMyIp);
			} else {
				deliverError(LumixRemoteError.CONTROL_ILLEGALREQ);
			}
			break;
		case CameraStatus.ST_LIVEREADY:
			mReqState = 3;
			mLiveStream.resetZoomBarInfo();
			mCameraControl.liveStreamStart(mPortNo);
			break;
		case CameraStatus.ST_LIVESTREAM:
			// A stream is already running; setting the goal only makes a pending stop restart it
			// when LIVESTREAM_LIVESTOPPED arrives.
			mReqState = 3;
			break;
		case CameraStatus.ST_UPNPREADY:
			mReqState = 3;
			mLiveStream.liveConnect(mCameraIp, mMyIp);
			break;
		default:
			deliverError(LumixRemoteError.CONTROL_ILLEGALREQ);			
		}
	}

	/**
	 * Goal 2 keeps the live connection after the stop, so rec mode stays usable.
	 */
	private void liveStreamStop() {
		switch (mStatus.getState()) {
		case CameraStatus.ST_LIVESTREAM:
			mReqState = 2;
			mCameraControl.liveStreamStop();
			break;
		case CameraStatus.ST_LIVEREADY:
			mReqState = 2;
			mCameraControl.liveStreamStop();
			break;
		default:
			deliverError(LumixRemoteError.CONTROL_ILLEGALREQ);			
		}
	}

	private void takePicture() {
		mCameraControl.takePicture();
	}
	
	//*********************************************************************
	//	公開オペレーション群
	//*********************************************************************
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run too, which does nothing here.
		int what = msg.what;
		switch (what){
		case MSG_STARTUP:
			startup();
			break;
		case MSG_RECMODE:
			innerRecMode();
			break;
		case MSG_PING:
			// Each ping retries the parameter read until CameraControl is ready, then injects a
			// NULL_EVENT so status is published regularly from this thread.
			if (!mCameraControl.isReady()) {
				startup(); // 毎回行う
			}
			handleEvent(NULL_EVENT, null, 0, 0); // 定周期アラートをこのスレッド内で発生させる
			break;
		case MSG_SET_CAMERADATE:
			mCameraControl.setCameraDate((Date)msg.obj);
			break;
		case MSG_SET_CAMERAPARAM:
			mCameraControl.setCameraParam((CameraParam)msg.obj);
			break;
		case MSG_SET_RECPARAM:
			mCameraControl.setRecordParam((RecordParam)msg.obj);
			break;
		case MSG_DESTROY:
			innerDestroy();
			break;
		case MSG_CONNECT:
			// Goal 1 tells the live handlers to drop any live link but keep the UPnP connection.
			mReqState = 1;
			mUpnpMediaBrowser.dmsConnect((UpnpDevice)msg.obj);
			break;
		case MSG_DEVSEARCH:
			mUpnpMediaBrowser.deviceSearch();
			break;
		case MSG_STOPDEVSEARCH:
			mUpnpMediaBrowser.stopDeviceSearch();
			break;
		case MSG_UPNP_RESTART:
			// The browser is stopped before it searches again; it is sent after the network
			// returns.
			mUpnpMediaBrowser.stop();
			mUpnpMediaBrowser.deviceSearch();
			break;
		case MSG_LIVE_START:
			liveStreamStart();
			break;
		case MSG_LIVE_STOP:
			liveStreamStop();
			break;
		case MSG_REC_START:
			mCameraControl.recStart();
			break;
		case MSG_REC_STOP:
			mCameraControl.recStop();
			break;
		case MSG_TAKE_PICTURE:
			takePicture();
			break;
		case MSG_ZOOM_TELE:
			mCameraControl.zoomTele((Boolean)msg.obj);
			break;
		case MSG_ZOOM_WIDE:
			mCameraControl.zoomWide((Boolean)msg.obj);
			break;
		case MSG_ZOOM_STOP:
			mCameraControl.zoomStop();
			break;
		default:
			// Any other what is ignored unless it carries the MSG_EVENT tag.
			if( (what & 0x000F0000) == MSG_EVENT ) {
				handleEvent(what & 0x0000FFFF, msg.obj, msg.arg1, msg.arg2);
			}
			break;
		}

		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// from ICameraEventListener
	@Override
	public void onEventReceived(int event, Object obj, int arg1, int arg2) {
		// Events that arrive before the constructor has created the Handler are dropped, because
		// the components get this listener earlier.
		if (mCmdHandler != null) {
			mCmdHandler.sendMessage(
					mCmdHandler.obtainMessage(MSG_EVENT|event, arg1, arg2, obj)
			);
		}
	}

	/**
	 *	 サービス終了時に呼び出されるメソッド群
	 */

	public void destroy() {
		// Must not be called on the handler thread: it blocks for up to 10 seconds waiting for the
		// latch that only that thread counts down.
		try {
			mContext.unregisterReceiver(mWifiReceiver);
			// メッセージを投げてCountDownを待つ
			mSuspendSignal = new CountDownLatch(1);
			// The latch is created before MSG_DESTROY is posted, so the handler thread sees it
			// while it tears the connection down.
			mCmdHandler.sendMessage(
					mCmdHandler.obtainMessage(MSG_DESTROY)
					);
			// The wait ends on ST_SUSPEND or after 10 s; for example, from ST_LIVESTREAM the stop
			// report leads to liveDisconnect, whose report leads to dmsDisconnect, and its
			// UPNP_DISCONNECTED sets ST_SUSPEND.
			mSuspendSignal.await(10000, TimeUnit.MILLISECONDS);
			// The final shutdown runs even if the wait timed out, and quitting the thread comes
			// last so the queued teardown messages are processed first.
			mUpnpMediaBrowser.stop();
			mCameraControl.shutdown();
			mThread.quit();
			Dbg.d(TAG, "destroy-completed");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * myIp must not be null, since it is copied with new String; a null cameraIp clears mCameraIp
	 * but leaves CameraControl's IP unchanged.
	 */
	public void setNetworkAddress(String cameraIp, String myIp) {
		// myIp can have cameraIp==null case.
		// Live Stream,ping and other continue.
		mMyIp = new String(myIp);
		mCameraIp = null;
		if(cameraIp != null) {
			mCameraIp = new String(cameraIp);
			mCameraControl.setCameraIp(mCameraIp);
		}
	}

	/**
	 * 	状態取得メソッド群-----------------------------------------
	 */

	public byte getState() {
		// Reads mStatus directly without the lock that getStatus uses.
		return mStatus.getState();
	}

	public CameraStatus getStatus() {
		// Copies under the same lock that deliverStatus uses, so callers get their own
		// CameraStatus.
		synchronized (this) {
			return CameraStatus.obtain(mStatus);
		}
	}

	public void disconnect() {
		mUpnpMediaBrowser.dmsDisconnect();
	}

	public RecordParam getRecordParam(){
		return mCameraControl.getRecordParam();
	}

	public CameraParam getCameraParam(){
		return mCameraControl.getCameraParam();
	}

	public void setLiveStreamListener(ILiveStreamListener listener) {
		mLiveStream.setLiveStreamListener(listener);
	}

	public Collection<UpnpDevice> getUpnpDeviceList() {
		return mUpnpMediaBrowser.getUpnpDeviceList();
	}

	public void clearNotify(int notify){
		// Only these five flags are cleared; other bits in notify are ignored.
		if ((notify & CameraStatus.NOTIFY_DELETE_COMPLETE) != 0) {
			mStatus.clearNotify(CameraStatus.NOTIFY_DELETE_COMPLETE);
		}
		if ((notify & CameraStatus.NOTIFY_DELETE_ERROR) != 0) {
			mStatus.clearNotify(CameraStatus.NOTIFY_DELETE_ERROR);
		}
		if ((notify & CameraStatus.NOTIFY_DOWNLOAD_COMPLETE) != 0) {
			mStatus.clearNotify(CameraStatus.NOTIFY_DOWNLOAD_COMPLETE);
		}
		if ((notify & CameraStatus.NOTIFY_DOWNLOAD_ERROR) != 0) {
			mStatus.clearNotify(CameraStatus.NOTIFY_DOWNLOAD_ERROR);
		}
		if ((notify & CameraStatus.NOTIFY_LIST_UPDATE) != 0) {
			mStatus.clearNotify(CameraStatus.NOTIFY_LIST_UPDATE);
		}
	}

	//*********************************************************************
	//	Handler 制御群                                         
	//*********************************************************************
	public void sendMessage(Message msg) {
		mCmdHandler.sendMessage(msg);
	}

	/**
	 * These wrappers bind the Message to the command Handler, so sendToTarget or sendMessage
	 * delivers it to handleMessage on the camera thread.
	 */
	public Message obtainMessage(int what) {
		return mCmdHandler.obtainMessage(what);
	}

	public Message obtainMessage(int what, int arg1, int arg2) {
		return mCmdHandler.obtainMessage(what, arg1, arg2);
	}

	public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		return mCmdHandler.obtainMessage(what, arg1, arg2, obj);
	}

	public Message obtainMessage(int what, Object obj) {
		return mCmdHandler.obtainMessage(what, obj);
	}

}
