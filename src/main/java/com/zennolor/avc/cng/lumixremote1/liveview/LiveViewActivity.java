/*
 * Drives a camera remote's live view screen. It checks the Wi-Fi state, scans for and joins an
 * access point when needed, searches for UPnP cameras and connects to one, then starts the live
 * stream and forwards shutter and zoom gestures to the camera. Camera, Wi-Fi and dialog callbacks
 * mostly become messages on mHandler, so handleMessage does the layout and dialog work on the main
 * thread. The stream starts only when both the service binding and the view creation have
 * happened. Flags shared across callbacks stop duplicate dialogs and hide events caused by a
 * deliberate disconnect. onPause tears down listeners, dialogs, the timer and the Wi-Fi helper,
 * and onResume rebuilds them.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.avc.cng.lumixremote1.LumixRemoteError;
import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraService;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraStatus;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ICameraEventListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ICameraStatusListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.IControl;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ILiveStreamListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.IRecord;
import com.zennolor.avc.cng.lumixremote1.cameraservice.UpnpDevice;
import com.zennolor.avc.cng.lumixremote1.setup.ConnectionSetupActivity;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.WifiHelper;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements every layout, dialog, camera-service and Wi-Fi listener itself, so all callbacks land
 * in this one object and share its fields. Handler.Callback routes posted messages into
 * handleMessage.
 */
public class LiveViewActivity extends LumixRemoteBaseActivity
		implements ILiveStreamListener, ICameraStatusListener, LiveViewLayout.UiListener, LiveViewLayout.ModeButtonsListener,ICameraEventListener,WifiSelectDialog.WifiSelectListener,CameraSelectDialog.CameraSelectListener,WifiHelper.WifiHelperListener,FailedDialog.FailedListener, PassKeyInputDialog.PassKeyInputListener,LoadingDialog.LoadingListener,YesNoDialog.YesNoListener,Handler.Callback {
	private LiveViewLayout mLayout;
	
	/**
	 * Each dialog field is null while that dialog is not in use. Code checks for null before
	 * creating a dialog so a second copy is not stacked, and sets the field back to null after
	 * dismissing it.
	 */
	private CameraSelectDialog 		mCameraSelectDialog;
	private FailedDialog			mFailedDialog;
	private LoadingDialog 			mLoadingDialog;
	private YesNoDialog 			mYesnoDialog;
	private PassKeyInputDialog		mPassKeyInputDialog;
	private WifiSelectDialog		mWifiSelectDialog;
	
	private WifiHelper mWifiHelper;
	
	/**
	 * Both stay null until onCameraServiceConnected runs, so onResume skips all reconnection work
	 * before the service is bound.
	 */
	private IRecord	mRecord;
	private IControl mControl ;
	private Handler mHandler;
	/**
	 * One-shot timer for the 3-second recheck while Wi-Fi is still connecting. It is cancelled on
	 * MSG_CONNECTED and in onPause.
	 */
	private Timer mTimer;

	/**
	 * Preference file holding the UUID of the last connected camera and the PassKey read by
	 * onInputOk.
	 */
	private static final String PREFS_PRIVATE = "com.zennolor.avc.cng.lumixremote1.liveView";

	/**
	 * Message codes dispatched in handleMessage; they only need to be distinct from one another.
	 */
	private static final int MSG_RECEIVE_STATUS 	= 0;
	private static final int MSG_CONNECTION_FAILED 	= 1;
	private static final int MSG_CONNECTED 			= 2;
	private static final int MSG_DISCONNECTED		= 3;
	private static final int MSG_DEVICE_SEARCH_COMPLETED = 4;
	private static final int MSG_CAPTURE_ERR		= 5;
	private static final int MSG_RECEIVE_INFO		= 6;
	private static final int MSG_ST_UNKNOWN			= 7;
	private static final int MSG_CAPTURE_REMAIN_ZERO= 8;
	private static final int MSG_CONTROL_DISCONNECTED = 9;


	private static final int MSG_CONTROL_ALREADYUSED =10;

	private static final int RETRY_TIME				= 5;					// SearchDevice リトライ回数
	/**
	 * Once true, cameraSelect does nothing, so later search-completed messages never auto-connect
	 * a second time. onPause resets it.
	 */
	private boolean mCameraFirstSearch = false;
	/**
	 * While true, each search-completed message refreshes the open camera dialog's device list.
	 */
	private boolean mCameraDialogVisible = false;
	private boolean mNoConnectDialogVisible = false;						// 未接続画面表示状態変数
	/**
	 * Set by connectionRequest just before it disconnects on purpose, and cleared when
	 * UPNP_CONNECTED arrives. While set, UPNP_DISCONNECTED is not forwarded.
	 */
	private boolean mSendMsgDisconnected = false;
	/**
	 * Set when the shutter is pressed with one shot left, so the next status reporting zero shows
	 * the no-capture notice once.
	 */
	private boolean mRemainLastShot = false;
	/**
	 * Set from an unknown-state activity result. It makes the next onResume clear the flags
	 * instead of reconnecting.
	 */
	private boolean mResultStUnknown = false;
	private int	mNoConnectDialogTextID;										// 未接続画面表示文字列ID変数
	/**
	 * Index into mWifiList of the chosen access point, kept so onInputOk can connect to it after
	 * the pass key is entered.
	 */
	private int	mPosition;
	private int mCameraFirstSearchSize; 									// デバイス検索時デバイスカウント

	private int mRetryCount = 0;											// SearchDevice リトライカウンター
	
	/**
	 * Comes from the latest status. It starts at 0, so a shutter press before any status arrives
	 * shows the no-capture notice instead of taking a picture.
	 */
	private int 									mRemainShot;
	private LiveStreamInfo 							mInfo;

	
	private DisplayMetrics 							mDisplayMetrics;
	
	private List<ScanResult> 						mWifiList; 									// WiFiアクセスポイントリスト
	private UpnpDevice 								mResultUpnp = null;								// 接続デバイス情報
	/**
	 * Milliseconds the no-capture notice stays visible.
	 */
	private long									mVisileTime = 3000;
	private String									mDlnaName = "DLNA NAME";						// DLNA名称変数
	/**
	 * Debug frame-rate counters. A start time of 0 means counting has not begun.
	 */
	private long mLastTime = 0;
	private long mFrames = 0;
	/**
	 * Set once by onViewCreated. initView waits for it.
	 */
	private boolean mViewCreated = false;
	
	/**
	 * 未接続画面表示状態の保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the no-connect state across recreation so onResume can show that view again.
		outState.putBoolean("HOME_KEY",mNoConnectDialogVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mNoConnectDialogVisible = savedInstanceState.getBoolean("HOME_KEY");
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must be requested before setContentView adds content, which happens at the end of
    	// onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		WindowManager wm = getWindowManager(); 
		Display disp = wm.getDefaultDisplay(); 
		
		mDisplayMetrics = new DisplayMetrics();
	    disp.getMetrics(mDisplayMetrics);
	    
    	CoordManager.setMetrics(getResources().getDisplayMetrics());
    	
        // Created on the main thread, so every message and posted Runnable runs on the main
        // looper.
        mHandler = new Handler(this);

        
        mLayout = new LiveViewLayout( this );
        mLayout.setUiListener( this );
        mLayout.setModeButtonListener( this );
        
        // onPause destroys and nulls this helper, and onResume creates a new one.
        mWifiHelper = new WifiHelper(this,this);
        setContentView(mLayout);
    }

    
    @Override
    public void onResume() {
    	
    	super.onResume();
		// WifiHelperを再生成する
		if(mWifiHelper == null) {
			mWifiHelper = new WifiHelper(this,this);
		}
		
		if(mNoConnectDialogVisible){
			mLayout.removeView();
		}

		// The mirror setting is read from the setup screen's preferences on every resume, so a
		// change made there applies on return.
		SharedPreferences pref = getSharedPreferences("com.zennolor.avc.cng.lumixremote1.setup", MODE_PRIVATE);
		boolean check = pref.getBoolean("CheckBox",false);
    	mLayout.setMirrorMode(check);
    	
       	// Before the binding exists this block is skipped; the binding itself then calls
       	// connectCheck.
       	if( mRecord != null && mControl != null){
    		// Re-registers the listeners that onPause removed.
    		mControl.setCameraEventListener(this);
            mControl.setCameraStatusListener(this);
    		// After an unknown-state result it only clears the flags. The failure dialog sent by
    		// onActivityResult stays on screen and no reconnection starts.
    		if((mResultStUnknown)){
        		mNoConnectDialogVisible = false;
        		mResultStUnknown = false;
        		
    		// リジューム時に未接続画面を表示している場合
    		}else if(mNoConnectDialogVisible){
    			mLayout.removeView();
    			// Redraws the no-connect view with the saved text ID, since removeView above
    			// cleared it.
    			mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
    			
    		// 子Activityで選択されたデバイスへの再接続処理
            }else if(mResultUpnp != null){
            	connectionRequest(mResultUpnp);
            	mResultUpnp = null;
    		}else{
    			// Default path: resets zoom state and restarts the connection check. initView also
    			// runs here in case the camera already reports live-ready.
    			mLayout.zoomBarMemberClear();
    			connectCheck();
            	initView();
    		}
    	}
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
    @Override
    public void onPause() {
		super.onPause();

		// Stops the stream and detaches listeners so no frames or events reach the paused
		// activity.
		if(mRecord != null ){
    		mRecord.liveStreamStop();
        	mRecord.setLiveStreamListener(null);
        }

		if(mControl != null ) {
			mControl.setCameraEventListener(null);
			mControl.unsetCameraStatusListener( this );
			// Stops any device search in progress while the screen is not visible.
			mControl.stopSearchDevice();
		}

		if(mWifiSelectDialog != null){
    		mWifiSelectDialog.dismiss();
    		mWifiSelectDialog = null;
    	}
    	
		if(mPassKeyInputDialog != null){
			mPassKeyInputDialog.removeView();
			mPassKeyInputDialog = null;
		}
		
    	if(mCameraSelectDialog != null){
    		mCameraSelectDialog.dismiss();
    		mCameraDialogVisible = false;
    		mCameraSelectDialog = null;
    	}

		if(mLoadingDialog != null ){
			mLoadingDialog.dismiss();        	
			mLoadingDialog = null;
		}
		if(mYesnoDialog != null ){
			mYesnoDialog.dismiss();        	
			mYesnoDialog = null;
		}
		
		if(mFailedDialog != null ){
			mFailedDialog.dismiss();        	
			mFailedDialog = null;
        }

    	if(mTimer != null ){
    		mTimer.cancel();
    		mTimer = null;
    	}
    	
    	// Cleared so cameraSelect can auto-connect again after the next resume.
    	mCameraFirstSearch = false;
    	mRemainLastShot = false;
    	// Destroyed and nulled so onResume builds a fresh helper. Callbacks that run later check
    	// for null.
    	mWifiHelper.destroy();
    	mWifiHelper = null;
    }
    
    @Override
    protected void onDestroy() {
    	if ( mControl != null ) {
			// Drops the camera connection when the activity is destroyed.
			mControl.disconnect();
		}
		super.onDestroy();
    }
    
    /**
     * Needs both the service binding and the created view. onViewCreated and MSG_CONNECTED both
     * call this, so the live stream starts on whichever comes last. Nothing starts unless
     * getState() returns ST_LIVEREADY.
     */
    private void initView() {
    	
    	if(mControl == null) return;
    	if(!mViewCreated) return;
    	
    	// The status object is recycled at the end of the method, after its state has been read.
    	CameraStatus camera = mControl.getStatus();
    	if( camera == null ) return;
    	
    	if (camera.getState() == CameraStatus.ST_LIVEREADY) {
    		if(mLoadingDialog != null){
    			mLoadingDialog.dismiss();
    			mLoadingDialog = null;			
    		}
    		if(mNoConnectDialogVisible){
    			mNoConnectDialogVisible = false;	
    		}
    		// The listener is registered before liveStreamStart so the first frames reach
    		// onReceiveImage.
    		mRecord.setLiveStreamListener( this );
    		// Device search is no longer needed once the camera is live-ready.
    		mControl.stopSearchDevice();
    		mLayout.setMirrorModeToLiveView();
    		mLayout.infoCheckAvailable();
    		mRecord.liveStreamStart();
    		mControl.pingCamera();
    	}
    	
    	camera.recycle();
    }
    
    private void connectCheck(){
    	// Picks one of four paths: no helper drops the loading dialog; Wi-Fi off asks to enable
    	// it; connected starts a device search; connecting polls again later; otherwise a scan
    	// starts.
    	if(mNoConnectDialogVisible) mNoConnectDialogVisible = false;
    	// Each check starts a search cycle with the full retry budget.
    	mRetryCount = 0;
    	if (mWifiHelper == null) {
    		if(mLoadingDialog != null ){
				mLoadingDialog.dismiss();        	
				mLoadingDialog = null;
			}
		} else if (!mWifiHelper.isWifiEnabled()) {
			doConnectDialog();
		} else {
			if (mWifiHelper.isWifiConnected()) {
				if(mLoadingDialog == null){
					mLoadingDialog = new LoadingDialog(this,R.string.msg_now_searching);
					mLoadingDialog.show();
					mLoadingDialog.setLoadingListener(this);					
				}
				// The result comes back through onEventReceived as UPNP_SEARCH_COMPLETE.
				mControl.searchDevice();	//ここでデバイス検出
			//Wifi接続試行中の場合
			} else if (mWifiHelper.isWifiConnecting()) {
				if(mLoadingDialog == null){
					mLoadingDialog = new LoadingDialog(this,R.string.msg_now_connecting);
					mLoadingDialog.show();
					mLoadingDialog.setLoadingListener(this);					
				}
				if (mTimer == null) {
					mTimer = new Timer();
				}
				// Checks again after 3000 ms. If the connection is still not up, connectCheck runs
				// again and schedules another check, so polling repeats every 3 seconds until it
				// connects or the no-connect view appears.
				long delay = 3000;
				mTimer.schedule(new TimerTask() {
					public void run() {
						// The check is posted to mHandler so connectCheck and its dialogs run on
						// the main thread rather than the timer thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if((!mNoConnectDialogVisible) && mWifiHelper != null && (!mWifiHelper.isWifiConnected())){
									connectCheck();
								}
							}
						});
					}
				}, delay);
			} else {
				if(mLoadingDialog == null){
					mLoadingDialog = new LoadingDialog(this,R.string.msg_now_searching);
					mLoadingDialog.show();
					mLoadingDialog.setLoadingListener(this);					
				}
				// The results arrive in onWifiScanResult, which opens the access-point picker.
				mWifiHelper.startScan();
			}
		}
    }
    
    /**
	 * Wifi無効時にWifiを有効にするか確認する
	 */
    private void doConnectDialog() {
    	// Only one enable-Wi-Fi prompt exists at a time.
    	if(mYesnoDialog == null){
			mYesnoDialog = new YesNoDialog(this);
			mYesnoDialog.setMessage(getText(R.string.wifi_disconnect));
			// The loading dialog is prepared here but shown only if the user answers Yes.
			mLoadingDialog = new LoadingDialog(this,R.string.msg_now_searching);
			mLoadingDialog.setLoadingListener(this);
			mYesnoDialog.setYesNoListener(this);
			mYesnoDialog.setListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (id == YesNoDialog.BTN_ID_YES) {
						mLoadingDialog.show();
						// After Wi-Fi turns on, onWifiChangedState with ST_ENABLED starts a scan
						// if no network is joined.
						mWifiHelper.enable(true);
					} else {
						// Answering No drops the prepared loading dialog and shows the no-connect
						// view.
						mLoadingDialog = null;
						mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
						mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
					}
				}
			});
			mYesnoDialog.show();
		}
    }

	@Override
	public void onEventReceived(int category, Object obj, int param, int param2) {
		// Most events become messages for handleMessage. UPNP_CONNECTED is handled here directly,
		// by clearing the deliberate-disconnect flag and switching the camera to record mode.
		if (category == UPNP_SEARCH_COMPLETE) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_DEVICE_SEARCH_COMPLETED, obj));
		} else if (category == UPNP_CONNECTED) {
			mSendMsgDisconnected = false;
			mControl.setRecordMode();
		} else if (category == LIVESTREAM_CONNECTED) {
			mHandler.sendEmptyMessage(MSG_CONNECTED);
		} else if (category == UPNP_DISCONNECTED) {
			if (!mSendMsgDisconnected) {								//処理中の通信切断で切断イベント通知を通さないように
				mHandler.sendEmptyMessage(MSG_DISCONNECTED);
			}
		} else if (category == CONTROL_CAPTURE_ERR) {
			mHandler.sendEmptyMessage(MSG_CAPTURE_ERR);
		} else if (category == CONTROL_DISCONNECTED) {
			mHandler.sendEmptyMessage(MSG_CONTROL_DISCONNECTED );
		} else if (category == CONTROL_ERROR && param2 == LumixRemoteError.RECORD_ALREADYUSED) {
			mHandler.sendEmptyMessage(MSG_CONTROL_ALREADYUSED);
		}
	}

	@Override
	protected void onCameraServiceConnected(CameraService.CameraBinder binder) {
		// The binder supplies both interfaces. Every later call through mControl or mRecord
		// depends on this assignment.
		mControl = binder.getControl();
		mRecord = binder.getRecord(); // コントローラーとmHandlerを使えるようにする
		// 接続確認・動作開始
		
		mControl.setCameraEventListener(this);
		mControl.setCameraStatusListener(this);
		// First connection check of a session, now that mControl exists for searchDevice.
		connectCheck();		
	}
    
	/**
	 * 子Activityからの情報を受け取る
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// RESULT_SELECT_FINISH stores the chosen device, which onResume reconnects to.
    	// RESULT_ST_UNKNOWN marks an unknown state and shows the failure dialog.
    	// RESULT_CONTROL_DISCONNECTED is handled like a control disconnect.
    	if (resultCode == ConnectionSetupActivity.RESULT_SELECT_FINISH) {
    		mNoConnectDialogVisible = false;
    		// Only the device is stored here. onResume, which runs after this result, calls
    		// connectionRequest with it and clears it.
    		mResultUpnp = (UpnpDevice) data.getSerializableExtra("ItemSelect");
    	} else if(resultCode == RESULT_CANCELED){
    	} else if(resultCode == ConnectionSetupActivity.RESULT_ST_UNKNOWN){
    		mResultStUnknown = true;
			mHandler.sendEmptyMessage(MSG_ST_UNKNOWN);
    	} else if(resultCode == ConnectionSetupActivity.RESULT_CONTROL_DISCONNECTED){
    		mHandler.sendEmptyMessage(MSG_CONTROL_DISCONNECTED );
    	}
    	return;
    }
    
    /** 
     * 状態変更イベント
     * @param status CameraStatus
     */
	@Override
	public void onReceiveStatus(CameraStatus status) {
		// Status is handed to the main thread through mHandler. Layout updates happen in
		// handleMessage, not here, and handleMessage releases this listener's reference.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_RECEIVE_STATUS;
		msg.obj = status;
		mHandler.sendMessage( msg );
	}
	
	/**
     * 接続処理
     * @param device UpnpDevice
     */
	protected void connectionRequest(UpnpDevice device) {

		// An already visible loading dialog is reused rather than stacked.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this, R.string.msg_now_connecting);
			mLoadingDialog.show();
			mLoadingDialog.setLoadingListener(this);
		}
		// The stream stops before the switch. initView starts it again once LIVESTREAM_CONNECTED
		// arrives.
		mRecord.liveStreamStop();
		// Set before the deliberate disconnect so that the resulting UPNP_DISCONNECTED event does
		// not show the disconnected view. It is cleared again when UPNP_CONNECTED arrives.
		mSendMsgDisconnected = true;

		// Disconnects and then connects, so any previous camera session ends before the new device
		// is used.
		mControl.disconnect();
		mControl.connect(device);
		
		mDlnaName = device.getFriendlyName();
		mLayout.setDlnaName(mDlnaName);

		mLayout.removeView();
		mControl.pingCamera();
		
		// All selection dialogs are closed, because the connection attempt replaces them.
		mCameraDialogVisible = false;
		if (mWifiSelectDialog != null) {
			mWifiSelectDialog.dismiss();
			mWifiSelectDialog = null;
		}
		if (mCameraSelectDialog != null) {
			mCameraSelectDialog.dismiss();
			mCameraDialogVisible = false;
			mCameraSelectDialog = null;
		}
		if (mFailedDialog != null) {
			mFailedDialog.dismiss();
			mFailedDialog = null;
		}
		

		// The UUID is saved so that, when a later search finds several cameras, cameraSelect
		// connects to this one without asking.
		SharedPreferences pref = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("UUID", device.getUuid());
		// commit writes synchronously, so the UUID is stored before this method returns.
		editor.commit();
	}

	@Override
	public void onReceiveImageInfo(LiveStreamInfo info) {
		// A null info is ignored and mInfo keeps its previous value.
		if(info != null) {
			mInfo = info;
			mLayout.setInfo(mInfo , hasWindowFocus() );
			// The standby image status is applied on the main thread through MSG_RECEIVE_INFO,
			// using the mInfo stored above.
			mHandler.sendEmptyMessage(MSG_RECEIVE_INFO);
		}
	}

	/**
	 * Live画像受信処理
	 */
	@Override
	public void onReceiveImage(byte[] imgData, int offset, int length) {
		Bitmap image = null ;
		if(imgData != null){
			try{
				// A frame that cannot be decoded, whether decoding returns null or throws one of
				// these errors, is dropped without affecting the stream.
				image = BitmapFactory.decodeByteArray( imgData, offset, length-offset, null );
			}catch(OutOfMemoryError e){
				image = null ;
			}catch(ArrayIndexOutOfBoundsException e){
				image = null ;
			}
			if( image != null ){
				// Frames are shown only while the window has focus.
				if (hasWindowFocus()) {
					mLayout.setLiveImage(image);
				}
			}
		}
		if (Dbg.isDebugAllowed()) {
			if (imgData != null) mFrames += 1;
			long now = SystemClock.elapsedRealtime();
			// The first call only records the start time. Frames are counted from the next call.
			if (mLastTime == 0) {
				mLastTime = now;
				mFrames = 0;
			}
			else {
				long time = now - mLastTime;
				if (time >= 1000) {
					// Computes tenths of a frame per second, then rounds. For example, 31 frames
					// in 1040 ms gives 310000/1040 = 298, then (298+5)/10 = 30 fps.
					int fps = (int) ((mFrames * 10000 / time + 5) / 10);
					mFrames = 0;
					mLastTime = now;
					mLayout.setFrameRate(fps);
				}
			}
		}
	}
    /**
	 * 撮影処理
	 */
	@Override
	public void onExposure() {
		// With 0 shots left the picture is refused and the notice is shown instead. With exactly 1
		// left, the flag is armed so the following zero status also shows the notice.
		if (mRemainShot != 0) {
			if (mRemainShot == 1) {
				mRemainLastShot = true;
			}
			mRecord.takePicture();
		} else {
			mHandler.sendEmptyMessage(MSG_CAPTURE_REMAIN_ZERO);
		}
    }
	
	/**
	 * ズーム処理
	 */
	@Override
	public void onZoomInStart() {
		// Zoom-in maps to tele and zoom-out to wide. The boolean selects fast speed, and each End
		// callback sends zoomStop.
		mRecord.zoomTele(false);
	}
	@Override
	public void onZoomInFastStart() {
		mRecord.zoomTele(true);
	}
	@Override
	public void onZoomInEnd() {
		mRecord.zoomStop();
	}
	@Override
	public void onZoomOutStart() {
		mRecord.zoomWide(false);
	}
	@Override
	public void onZoomOutFastStart() {
		mRecord.zoomWide(true);
	}
	@Override
	public void onZoomOutEnd() {
		mRecord.zoomStop();
	}
	@Override
	public void onZoomNoChanged() {
		
	}
	
	/**
	 * View生成完了時の初期化
	 */
	@Override
	public void onViewCreated() {
		// The view is now ready, so the stream can start if the service is already bound and
		// live-ready.
		mViewCreated = true;
		initView();
	}

	/**
	 * WIFIをキャンセル
	 */
	@Override
	public void onWifiCancel() {
		mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
		mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
	}

	/**
	 * WIFIのAPを選択する処理
	 */
	@Override
	public void onWifiSelected(int position) {
		mPosition = position;
		// When isPskAvailable is true for the chosen entry, it connects at once with a null pass
		// key. Otherwise it asks for a key, and onInputOk finishes the connection.
		if (mWifiHelper.isPskAvailable(mWifiList.get(mPosition))) {
			if(mWifiSelectDialog != null){
				mWifiSelectDialog.dismiss();        	
			}
        	mLoadingDialog = new LoadingDialog(this,R.string.msg_now_connecting);
        	mLoadingDialog.show();
        	mLoadingDialog.setLoadingListener(this);
        	mWifiHelper.connect(mWifiList.get(mPosition), null);
		} else {
            if(mWifiSelectDialog != null){
    			// The key dialog is created only while the access-point picker is still open.
    			mPassKeyInputDialog = new PassKeyInputDialog(this);
    			mPassKeyInputDialog.setPassKeyInputListener(this);
    		}
        	
		}
	}
	
	@Override
	public void onCameraCancel() {
		mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
		mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
	}
	
	@Override
	public void onCameraSelected(int position) {
		// A selection that arrives after the camera dialog has been dismissed is ignored.
		if (mCameraSelectDialog != null) {
			connectionRequest(mCameraSelectDialog.getDevice(position));
		}
	}
	
	@Override
	public void onWifiChangedState(int state) {
		// ST_ENABLED without a connection triggers a scan. ST_UNKNOWN shows the unknown-state
		// failure dialog.
		if(state == WifiHelper.ST_ENABLED && !mWifiHelper.isWifiConnected()) {
			mWifiHelper.startScan();
		} else if (state == WifiHelper.ST_UNKNOWN) {
			mHandler.sendEmptyMessage(MSG_ST_UNKNOWN);
		}
	}

	@Override
	public void onWifiScanResult(List<ScanResult> resList) {
		// The list is kept so onWifiSelected and onInputOk can index it by the picked position.
		mWifiList = resList;
		if(mWifiSelectDialog == null) {
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();        	
				mLoadingDialog = null;
			}
			// The picker is created once. Later scans only replace its list through setWifiList.
			mWifiSelectDialog = new WifiSelectDialog(this,mWifiHelper.getScanResults(),mDisplayMetrics);
			mWifiSelectDialog.setWifiSelectListener(this);
			mWifiSelectDialog.show();
		}
		mWifiSelectDialog.setWifiList(mWifiList);
	}
	
	@Override
	public void onWifiConnected() {
		// Once Wi-Fi joins, camera discovery starts. Its result comes back as
		// UPNP_SEARCH_COMPLETE.
		mControl.searchDevice();			//ここでデバイス検出
	}

	@Override
	public void onWifiConnectFailed(int error) {
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();        	
			mLoadingDialog = null;
		}
		Dbg.d("","onWifiConnectFailed error = " + error);
		Message msg = mHandler.obtainMessage();
		// The failure is handled on the main thread, where the no-connect view is shown.
		msg.what=MSG_CONNECTION_FAILED;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Chooses a camera from the search result. With 0 found it retries; with 1 it connects; with
	 * several it reconnects to the saved UUID if that camera is present, otherwise it shows the
	 * picker.
	 */
	private void cameraSelect(){
		if(!mCameraFirstSearch){
			Collection<UpnpDevice> camera_data = mControl.getUpnpDeviceList();
			Iterator<UpnpDevice> it_camera = camera_data.iterator();
			mCameraFirstSearchSize = camera_data.size();
			if(mCameraFirstSearchSize == 0){
				searchRetry();
			}else if(mCameraFirstSearchSize == 1){
				connectionRequest(it_camera.next());
				mCameraFirstSearch = true;
			}else{
				String databaseUUID = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).getString("UUID", null);
				// 前回接続したカメラが見つかれば再接続し、なければ選択ダイアログを表示
				if(databaseUUID != null){
		           	while(it_camera.hasNext()){
		           		UpnpDevice check_camera = it_camera.next();
		           		if(databaseUUID.equals(check_camera.getUuid())){
		           			connectionRequest(check_camera);
		           			mCameraFirstSearch = true;
		           			// Returns right after the match so the loading dialog stays up while
		           			// connectionRequest proceeds.
		           			return;
		           		}
		           	}
		        }
	        	if(mLoadingDialog != null){
					mLoadingDialog.dismiss();        	
					mLoadingDialog = null;
				}
            	if(mCameraSelectDialog == null){
            		mCameraSelectDialog = new CameraSelectDialog(this,mDisplayMetrics);
            		mCameraSelectDialog.setCameraSelectListener(this);						
            		mCameraSelectDialog.setDeviceList(mControl.getUpnpDeviceList());
                	mCameraSelectDialog.show();
                	mCameraDialogVisible = true;
            	}
            	// Set even when the picker is shown, so later search results only refresh its
            	// list.
            	mCameraFirstSearch = true;
			}
        }
	}

	private void searchRetry(){
		Dbg.d( "SearchRetry", "RetryCount = " + mRetryCount );
		// With RETRY_TIME 5, counts 0 to 4 each start a new search. The sixth empty result shows
		// the no-connect view. connectCheck resets the count.
		if ( mRetryCount < RETRY_TIME ) {
        	mControl.searchDevice();
        	mRetryCount++;
        } else {
        	if( mLoadingDialog != null ) {
        		mLoadingDialog.dismiss();        	
        		mLoadingDialog = null;
        	}
        	mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
    		mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
          	// Stops further automatic selection after the retries are used up.
          	mCameraFirstSearch = true;
        }
	}
	@Override
	public void onFailedOk(int dialogmsgid) {
		// Only the unknown-state and duplicate-connection failures lead to the no-connect view.
		// The capture-error dialog just closes.
		if(dialogmsgid == R.string.wifi_st_unknown || dialogmsgid == R.string.msg_connection_duplicated){
			if(mLoadingDialog != null) {
				mLoadingDialog.dismiss();        	
	        	mLoadingDialog = null;
			}
			mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
			mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);			
		}
	}
	@Override
	public void onInputCancel() {
		mPassKeyInputDialog = null;
	}
	@Override
	public void onInputOk() {
		SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		// The key is read from preferences under PassKey, not from the dialog itself.
		String pass = prefs.getString("PassKey", null);
		if(mWifiSelectDialog != null){
			mWifiSelectDialog.dismiss();
		}
    	mLoadingDialog = new LoadingDialog(this,R.string.msg_now_connecting);
    	mLoadingDialog.show();
    	mLoadingDialog.setLoadingListener(this);
    	// Connects to the access point stored by onWifiSelected.
    	mWifiHelper.connect(mWifiList.get(mPosition), pass);
	}
	
	@Override
	public void onLoadingBack() {
		// Backing out of a loading dialog is handled exactly like a control disconnect.
		mHandler.sendEmptyMessage(MSG_CONTROL_DISCONNECTED);
	}
	@Override
	public void onYesNoBack() {
		mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
		mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);	
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message, including unknown codes, which are ignored.
		switch( msg.what ){
		
		case MSG_CAPTURE_REMAIN_ZERO :
			noCaptureRemain();
			break;

		case MSG_RECEIVE_STATUS :
			CameraStatus status = (CameraStatus) msg.obj;
			
			mRemainShot = status.getRemainShot();			
			// The notice appears only for the shot armed in onExposure, not for every zero status.
			if (mRemainShot == 0 && mRemainLastShot) {
		        noCaptureRemain();
		        mRemainLastShot = false;
			}
			
			mLayout.setPictureRemain(mRemainShot);
			
			mLayout.setBattery(status.getBatteryLevel());


			// The status is recycled only after all its values have been read.
			status.recycle();
			break;

		case MSG_RECEIVE_INFO :

			mLayout.imgStandbyView(mInfo.imageStatus );
			break;

		case MSG_DEVICE_SEARCH_COMPLETED :
			// Ignored while the no-connect view is shown or while control reports a state other
			// than ST_SUSPEND.
			if(!mNoConnectDialogVisible && mControl.getState() == CameraStatus.ST_SUSPEND){
				cameraSelect();
				if(mCameraDialogVisible){
					mCameraSelectDialog.setDeviceList(mControl.getUpnpDeviceList());
				}
			}
			break;

		case MSG_CONNECTED :
			mLayout.zoomBarMemberClear(); // ズーム関連メンバークリア
		    // Cancels any pending Wi-Fi recheck so it cannot run connectCheck after the stream has
		    // connected.
		    if(mTimer != null){
            	mTimer.cancel();
            	mTimer.purge();
            	mTimer = null;
            }
			initView();
			break;

		case MSG_CONNECTION_FAILED :
			mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
			mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
            break;

		case MSG_DISCONNECTED :
			// Only the first disconnect stops the stream and shows the view. The layout is told it
			// is disconnected every time.
			if (!mNoConnectDialogVisible) {
				mRecord.liveStreamStop();
				mNoConnectDialogTextID =  R.string.cmn_msg_disconnected;
				mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
			}
			mLayout.disconnected();
			break;

		case MSG_CONTROL_DISCONNECTED :
			if (!mNoConnectDialogVisible) {
				if(mLoadingDialog != null) {
					mLoadingDialog.dismiss();        	
		        	mLoadingDialog = null;
				}
				
					mNoConnectDialogTextID =  R.string.cmn_msg_server_zero;
				mNoConnectDialogVisible = mLayout.noConnectView(mNoConnectDialogTextID);
				// Stops the Wi-Fi helper and the device search once the no-connect view is shown.
				if ( mWifiHelper != null ) {
					mWifiHelper.destroy();
				}
				mControl.stopSearchDevice();
			}
			break;

		case MSG_CAPTURE_ERR :
			// A capture error creates a new dialog each time it occurs.
			mFailedDialog = new FailedDialog(this, R.string.cmn_msg_error_rec);
		    mFailedDialog.setFailedListener(this);
		    mFailedDialog.show();
		    mFailedDialog.setOwnerActivity(this);
			break;
			
		case MSG_CONTROL_ALREADYUSED :
			// At most one duplicate-connection dialog is shown at a time.
			if(mFailedDialog == null){
				mFailedDialog = new FailedDialog( this, R.string.msg_connection_duplicated);
				mFailedDialog.setFailedListener(this);
				mFailedDialog.show();
				mFailedDialog.setOwnerActivity( this );
			}
			break;

		case MSG_ST_UNKNOWN :
			mFailedDialog = new FailedDialog(this, R.string.wifi_st_unknown);
		    mFailedDialog.setFailedListener(this);
		    mFailedDialog.show();
		    mFailedDialog.setOwnerActivity(this);
			break;

		}
		return false;
	}
	
	/**
	 * Shows the no-capture notice, then hides it after mVisileTime ms. The one-shot timer cancels
	 * itself, and the hide is posted to the main thread.
	 */
	private void noCaptureRemain() {
		mLayout.noCaptureRemainView(true);

        Timer hideTimer = new Timer();

        hideTimer.schedule(new TimerTask() {
            public void run() {
            	hideTimer.cancel();
            	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mLayout.noCaptureRemainView(false);
					}
				});
            }
        },mVisileTime);
	}
}
