/*
 * Gets the phone onto a Wi-Fi network and lists the cameras that the camera service finds, so the
 * user can pick one to return as this activity's result. onCreate starts and binds CameraService,
 * and once it is bound the listeners are registered and connectCheck chooses the next step from
 * the Wi-Fi state: ask to enable Wi-Fi, search for cameras, recheck later while connecting, or
 * scan and offer a network picker that may ask for a pass key. Service and Wi-Fi callbacks that
 * change the screen are turned into messages for handleMessage. handleMessage fills the camera
 * list, retries an empty search up to RETRY_TIME times, or finishes with a result code.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraService;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraStatus;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ICameraEventListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ICameraStatusListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.IControl;
import com.zennolor.avc.cng.lumixremote1.cameraservice.UpnpDevice;
import com.zennolor.avc.cng.lumixremote1.liveview.LoadingDialog;
import com.zennolor.avc.cng.lumixremote1.liveview.PassKeyInputDialog;
import com.zennolor.avc.cng.lumixremote1.liveview.WifiSelectDialog;
import com.zennolor.avc.cng.lumixremote1.liveview.YesNoDialog;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.WifiHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class ConnectionSetupActivity extends Activity implements
		ConnectionSetupLayout.ItemSelectListener, ICameraStatusListener, ICameraEventListener,
		WifiHelper.WifiHelperListener, WifiSelectDialog.WifiSelectListener,
		PassKeyInputDialog.PassKeyInputListener, LoadingDialog.LoadingListener, YesNoDialog.YesNoListener,
		Handler.Callback {

	// 通信
	private IControl mControl;
	/**
	 * Created in onCreate with this activity as its callback, so every message sent here is
	 * handled by handleMessage on the main thread.
	 */
	private Handler mHandler;
    /**
     * Created in onCreate and again in onResume, destroyed and nulled in onPause; connectCheck
     * treats null as a reason to finish.
     */
    private WifiHelper mWifiHelper;
    /**
     * Last non-empty scan result; mPosition indexes into it between onWifiSelected and onInputOk.
     */
    private List<ScanResult> mWifiList;
    private int mPosition;

    // レイアウト部品
    private ConnectionSetupLayout mConnectionSetupLayout;
    /**
     * Each dialog field is non-null only while its dialog is in use; onPause dismisses and nulls
     * all of them.
     */
    private PassKeyInputDialog mPassKeyInputDialog;
    private WifiSelectDialog mWifiSelectDialog;
    private YesNoDialog mYesnoDialog;
    /**
     * A non-null mLoadingDialog stops connectCheck and searchRetry from stacking a second loading
     * dialog.
     */
    private LoadingDialog mLoadingDialog;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Created lazily for connectCheck's delayed rechecks and cancelled in onPause so no recheck
     * fires while paused.
     */
    private Timer mTimer;

    // リトライ
    private int mRetryCount = 0;
    /**
     * Empty search results allowed before giving up; searchRetry resets the count when it
     * finishes.
     */
    private static final int RETRY_TIME = 5;

    // 画面戻り値 定数定義
    public static final int RESULT_BACK_KEY_FINISH = 0;
    public static final int RESULT_SELECT_FINISH = 1;
    public static final int RESULT_ST_UNKNOWN = 2;
    public static final int RESULT_CONTROL_DISCONNECTED = 3;

	// メッセージ用 定数定義
	private static final int MSG_RECEIVE_STATUS = 0;
	private static final int MSG_CONNECTED = 2;
	private static final int MSG_DEVICE_SEARCH_COMPLETED = 3;
	private static final int MSG_ST_UNKNOWN = 4;
	private static final int MSG_CONTROL_DISCONNECTED = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// This activity is passed as both the context and the listener for Wi-Fi state, scan and
		// connect callbacks.
		mWifiHelper = new WifiHelper(this, this);
		mHandler = new Handler(this);

		// レイアウト生成
        mConnectionSetupLayout = new ConnectionSetupLayout(this);
        mConnectionSetupLayout.setItemSelectListener(this);

        // サービス起動
        Intent intent = new Intent(ConnectionSetupActivity.this,CameraService.class);
        // Starting the service as well as binding keeps it running after unbindService in
        // onDestroy.
        startService(intent);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // レイアウト設定
		setContentView(mConnectionSetupLayout);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mWifiHelper == null) {
			mWifiHelper = new WifiHelper(this, this);
		}

		// On first launch mControl is still null here, and onCameraServiceConnected does this work
		// instead; on later resumes it redoes what onPause undid.
		if (mControl != null) {

	        // カメラリスナの登録
			mControl.setCameraEventListener(this);
			mControl.setCameraStatusListener(this);

			// Wi-Fi設定が有効か否か確認
	    	connectCheck();
		}
	}

	@Override
	public void onPause() {
    	super.onPause();
    	if (mControl != null){
			mControl.unsetCameraStatusListener(this);
	    	// Only the status listener is removed; the event listener stays registered, but
	    	// searching stops.
	    	mControl.stopSearchDevice();
    	}

    	if (mWifiSelectDialog != null) {
    		mWifiSelectDialog.dismiss();
    		mWifiSelectDialog =null;
    	}
    	if (mPassKeyInputDialog != null) {
    		mPassKeyInputDialog.removeView();
    		mPassKeyInputDialog =null;
    	}
    	if (mLoadingDialog != null) {
    		mLoadingDialog.dismiss();
    		mLoadingDialog = null;
    	}
    	if (mYesnoDialog != null) {
    		mYesnoDialog.dismiss();
    		mYesnoDialog = null;
    	}
    	if (mTimer != null) {
    		mTimer.cancel();
			mTimer = null;
		}

		// Destroying the helper here means onResume must create a new one before connectCheck can
		// proceed.
		mWifiHelper.destroy();
		mWifiHelper = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in onCreate.
		unbindService(mServiceConnection);
	}

	// カメラサービスとの接続処理
    private ServiceConnection mServiceConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name,
                final IBinder service) {
            final CameraService.CameraBinder binder =
                (CameraService.CameraBinder) service;
            mControl = binder.getControl();
            onCameraServiceConnected(binder);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            onCameraServiceDisconnected();
        }
    };

    // カメラサービス接続時の処理
    protected void onCameraServiceConnected(final CameraService.CameraBinder service) {
        mControl = service.getControl();

        mControl.setCameraEventListener(this);

        // A search starts even before the Wi-Fi check, and connectCheck starts another one if
        // Wi-Fi is already connected.
        mControl.searchDevice();

        // カメラリスナの登録
		mControl.setCameraStatusListener(this);

		// Wi-Fi設定が有効か否か確認
		connectCheck();
    }

    /**
     * mControl is left as it is when the service drops.
     */
    protected void onCameraServiceDisconnected() {
		// (処理無し)
	}

	// Wi-Fi設定が有効か否か確認処理
	private void connectCheck() {

		// Wi-Fi機能チェック
		if (mWifiHelper == null) {
			// The helper is null only after onPause, so this closes the screen instead of using
			// it.
			finish();
		} else {
			if (mWifiHelper.isWifiEnabled() == false) {
				// 無効な場合Wi-Fi有効化ダイアログを表示
				doConnectDialog();
			} else {
				// Wi-Fi設定が有効な場合
				if (mWifiHelper.isWifiConnected()) {
					// 既に接続済みの場合、カメラ検索
					if (mLoadingDialog == null) {
						mLoadingDialog = new LoadingDialog(this, R.string.msg_now_searching);
						mLoadingDialog.show();
						mLoadingDialog.setLoadingListener(this);
					}
					mControl.searchDevice();
				} else if (mWifiHelper.isWifiConnecting()) {
					// 接続中の場合、一定時間後に再チェック
					if (mLoadingDialog == null) {
						mLoadingDialog = new LoadingDialog(this, R.string.msg_now_connecting);
						mLoadingDialog.show();
						mLoadingDialog.setLoadingListener(this);
					}

					// connectCheck()再実行
					long checkTime = 3000;

					if (mTimer == null) {
						mTimer = new Timer();
					}

					// The TimerTask runs on the Timer's own thread, so connectCheck is posted back
					// to mHandler to run on the main thread.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									connectCheck();
								}
							});
						}
					}, checkTime);
				} else {
					// 未接続の場合、Wi-Fi設定を取得
					if (mLoadingDialog == null) {
						mLoadingDialog = new LoadingDialog(this, R.string.msg_now_searching);
						mLoadingDialog.show();
						mLoadingDialog.setLoadingListener(this);
					}

					// The results arrive in onWifiScanResult.
					mWifiHelper.startScan();
				}
			}
		}
	}

	// Wi-Fi非接続時にWi-Fi設定を有効化確認ダイアログ表示処理
	private void doConnectDialog() {
		// The loading dialog is prepared here but shown only on Yes. Enabling Wi-Fi then reports
		// through onWifiChangedState, which scans when Wi-Fi is on but not connected. No finishes
		// without a result, so the caller gets 0.
		mYesnoDialog = new YesNoDialog(this);
		mYesnoDialog.setMessage(getText(R.string.wifi_disconnect));
		mLoadingDialog = new LoadingDialog(this, R.string.msg_now_connecting);
		mLoadingDialog.setLoadingListener(this);
		mYesnoDialog.setYesNoListener(this);
		mYesnoDialog.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (id == YesNoDialog.BTN_ID_YES) {
					mLoadingDialog.show();
					mWifiHelper.enable(true);
				} else {
					mLoadingDialog = null;
					// 無接続時画面終了
					finish();
				}
			}
		});

		mYesnoDialog.show();
	}

	// カメラレスポンス時再検索処理
	private void searchRetry() {
		// Example: five empty results each start a new search as the count goes 0 to 4; the sixth
		// dismisses the dialog and finishes the activity with the count back at 0.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this, R.string.msg_now_searching);
			mLoadingDialog.show();
			mLoadingDialog.setLoadingListener(this);
		}

		Dbg.d("SearchRetry", "Setup_RetryCount = "+mRetryCount);
		if (mRetryCount < RETRY_TIME) {
			mControl.searchDevice();
			mRetryCount++;
		} else {
			// RETRY_TIME回数を超えた場合ダイアログを閉じる
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			finish();
			mRetryCount = 0;
		}
	}

	 // リスト選択時の処理
    public void onItemSelect(UpnpDevice upnpObject) {
    	// putExtra only accepts UpnpDevice here if it is Parcelable or Serializable.
    	Intent data = new Intent();
    	data.putExtra("ItemSelect", upnpObject);
    	setResult(RESULT_SELECT_FINISH, data);
        finish();
    }

	/** カメラステータス受信時の処理 */
	@Override
	public void onReceiveStatus(CameraStatus cameraStatus) {

		// The state is read before recycle() is called.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_RECEIVE_STATUS;
		msg.obj = cameraStatus;
		mHandler.sendMessage(msg);

		// 接続完了通知
		if (cameraStatus.getState() == CameraStatus.ST_LIVEREADY) {
			mHandler.sendEmptyMessage(MSG_CONNECTED);
		}
		cameraStatus.recycle();
	}

	// カメラサービスからの通知を受け動作
    public void onEventReceived(final int type, final Object obj, final int subType, final int errInfo) {
    	// UPNP_CONNECTED is handled on the calling thread by asking the camera for record mode;
    	// the other two event types go through mHandler.
    	if(type == UPNP_SEARCH_COMPLETE) {
    		// カメラ検出通知の場合
			mHandler.sendMessage(mHandler.obtainMessage(MSG_DEVICE_SEARCH_COMPLETED, obj));
		} else if(type == UPNP_CONNECTED) {
			// 録画モードへの遷移リクエスト通知
			mControl.setRecordMode();
		} else if (type == CONTROL_DISCONNECTED) {
			// サービスからのコントロール切断通知
			mHandler.sendEmptyMessage(MSG_CONTROL_DISCONNECTED);
		}
	}

    public void onWifiChangedState(int state) {
		// Wi-Fi that has just turned on but is not yet connected goes straight to a scan; an
		// unknown state ends the screen with RESULT_ST_UNKNOWN.
		if(state == WifiHelper.ST_ENABLED
			&& mWifiHelper.isWifiConnected () == false) {
			mWifiHelper.startScan();
		} else if (state == WifiHelper.ST_UNKNOWN) {
			mHandler.sendEmptyMessage(MSG_ST_UNKNOWN);
		}
	}

	public void onWifiScanResult(final List<ScanResult> scanResults) {
		// An empty scan finishes the activity with no result.
		if (scanResults.size() == 0) {
			finish();
		} else {
			mWifiList = scanResults;
			if (mWifiSelectDialog == null) {
				WindowManager wm = getWindowManager();
				Display disp = wm.getDefaultDisplay();
				mDisplayMetrics = new DisplayMetrics();
				disp.getMetrics(mDisplayMetrics);

				if (mLoadingDialog != null){
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				// The picker is built once, from the helper's own scan results; each later scan
				// only refreshes its list through setWifiList.
				mWifiSelectDialog = new WifiSelectDialog(this, mWifiHelper.getScanResults(), mDisplayMetrics);
				mWifiSelectDialog.setWifiSelectListener(this);
				mWifiSelectDialog.show();
			}
			mWifiSelectDialog.setWifiList(mWifiList);
		}
	}

	public void onWifiConnected() {
		mControl.searchDevice();
	}

	public void onWifiConnectFailed(int errType){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	public void onWifiCancel(){
		finish();
	}

	public void onWifiSelected(int position){
		mPosition = position;

		// If isPskAvailable returns true, the helper connects with a null key; otherwise a pass
		// key dialog is created, but only while the picker exists.
		if (mWifiHelper.isPskAvailable(mWifiList.get(mPosition))) {

			if (mWifiSelectDialog != null) {
				mWifiSelectDialog.dismiss();
			}

			mLoadingDialog = new LoadingDialog(this, R.string.msg_now_connecting);
			mLoadingDialog.show();
			mLoadingDialog.setLoadingListener(this);

			mWifiHelper.connect(mWifiList.get(mPosition), null);
		} else {
			if (mWifiSelectDialog != null) {
				mPassKeyInputDialog = new PassKeyInputDialog(this);
				mPassKeyInputDialog.setPassKeyInputListener(this);
			}
		}
	}

	public void onInputCancel(){
		mPassKeyInputDialog = null;
	}
	public void onInputOk(){
		// onInputOk reads the key from this preferences file under "PassKey", and gets null if
		// nothing is stored there.
		String PREFS_PRIVATE = "com.zennolor.avc.cng.lumixremote1.liveView";
		SharedPreferences pref = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
		String passWord = pref.getString("PassKey", null);

		if (mWifiSelectDialog != null) {
			mWifiSelectDialog.dismiss();
		}

		mLoadingDialog = new LoadingDialog(this, R.string.msg_now_connecting);
		mLoadingDialog.show();
		mLoadingDialog.setLoadingListener(this);

		// mPosition was set by onWifiSelected, so it indexes the same mWifiList the user chose
		// from.
		mWifiHelper.connect(mWifiList.get(mPosition), passWord);
	}

	/**
	 * Backing out of any loading dialog stops Wi-Fi work and the camera search before closing.
	 */
	public void onLoadingBack() {
		mWifiHelper.destroy();
		mControl.stopSearchDevice();
		finish();
	}

	public void onYesNoBack() {
		finish();
	}

	public boolean handleMessage(Message msg) {

		// カメラ応答時の処理
		if (msg.what == MSG_DEVICE_SEARCH_COMPLETED) {

			// The device list is read from mControl, not from msg.obj.
			if (mControl.getUpnpDeviceList().size() != 0) {

				if(mLoadingDialog != null){
            		mLoadingDialog.dismiss();
            		mLoadingDialog=null;
            	}

            	// カメラ検出結果のリスト設定
            	mConnectionSetupLayout.deviceAdd(mControl.getUpnpDeviceList());
			} else {
				// カメラ検出結果が空の場合
				searchRetry();
			}
		} else if (msg.what == MSG_ST_UNKNOWN) {
			// Wi-Fi状態不明時の終了処理
			setResult(RESULT_ST_UNKNOWN);
    		finish();

		} else if (msg.what == MSG_CONTROL_DISCONNECTED) {

			// サービスからのコントロール切断通知時の終了処理
			setResult(RESULT_CONTROL_DISCONNECTED);
    		finish();
		}

		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
}
