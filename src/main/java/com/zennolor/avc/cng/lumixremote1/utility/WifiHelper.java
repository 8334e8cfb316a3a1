/*
 * Switches Wi-Fi on and off, scans, and joins one access point, reporting the results through
 * WifiHelperListener. The constructor registers this receiver for Wi-Fi state, scan-result and
 * connectivity broadcasts, and destroy unregisters it. Three flags tie requests to broadcasts:
 * enable sets mChanging, startScan sets mScaning and connect sets mConnecting. onReceive calls the
 * listener only while the matching flag is set. connect hands a configuration to connectWifi,
 * which checks again every 20 seconds on a Timer until a connectivity broadcast reports a
 * completed connection or the retry limit is passed.
 */
package com.zennolor.avc.cng.lumixremote1.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zennolor.avc.cng.lumixremote1.LumixRemoteError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiHelper extends BroadcastReceiver {
	/**
	 * The count restarts with each connect request; connectWifi gives up on the call that pushes
	 * the count above this limit.
	 */
	private final int MAX_WIFI_RETRY = 5;

	public static final int ST_DISABLED = 0;
	public static final int ST_ENABLED = 1;
	public static final int ST_UNKNOWN = WifiManager.WIFI_STATE_UNKNOWN;

	private Context mContext;
	private WifiHelperListener mListener = null;
	private String mMyIpAddress = null;
	private WifiConfiguration mConnectConfig = null;
	private int mWifiRetryCount = 0;
	private Timer mConnectTimer = null;
	private TimerTask mConnectTimerTask = null;	
	/**
	 * True from connect until the connection succeeds or the attempt gives up; onWifiConnected and
	 * onWifiConnectFailed are delivered only while it is true.
	 */
	private boolean mConnecting = false;

	/**
	 * True from an enable call that actually changes the state until a DISABLED, ENABLED or
	 * UNKNOWN broadcast arrives; intermediate states leave it set.
	 */
	private boolean mChanging = false;
	
	/**
	 * Set by startScan and not cleared by scan results, so every later scan broadcast is also
	 * reported until Wi-Fi is disabled, reaches an unknown state or connects, or until destroy
	 * runs.
	 */
	private boolean mScaning = false;

	/**
	 * Lets destroy unregister the receiver at most once.
	 */
	private boolean mReceiverRegistered = false;
	
	public interface WifiHelperListener {
		public void onWifiChangedState(int state);
		public void onWifiConnected();
		public void onWifiConnectFailed(int failedType);
		public void onWifiScanResult(List<ScanResult> results);
	}
	
	public WifiHelper(Context context, WifiHelperListener listener) {
		mContext = context;
		mListener = listener;

		//Wi-Fi復旧は繋がったときにCONNECTIVITY_CHANGEが送れるようになる
		//なので、WIFI_STATE_CHANGEDレシーバーはリクエストに対して必ず返ってくる
		//WIFI_STATE_CHANGED -> CONNECTIVITY_CHANGE
		//の順で帰ってくる
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(this, intentFilter);

		mReceiverRegistered = true;
	}
	
	/**
	 * Cancelling the Timer drops any scheduled retry, so connectWifi is not called again until
	 * connect starts a new attempt.
	 */
	private synchronized void stopConnectTimer() {
		if(mConnectTimer != null) {
			mConnectTimer.cancel();
			mConnectTimer.purge();
		}

		mConnectTimer = null;
		if( mConnectTimerTask != null){
			mConnectTimerTask = null;
		}
	}
	
	/**
	 * Each call, whether from connect or from the timer, counts as one attempt. Trace: connect
	 * runs attempt 1 at time 0. If the device is not associating with the target, each attempt
	 * schedules the next one 20 seconds later, so attempt 6 at about 100 seconds turns Wi-Fi off
	 * and reports the failure. If the device is already associating, no timer is scheduled and the
	 * outcome is left to the connectivity broadcast.
	 */
	private synchronized void connectWifi() {
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			mWifiRetryCount++;
			if(mWifiRetryCount > MAX_WIFI_RETRY) {
				// Giving up turns Wi-Fi off entirely, not only the target network.
				manager.setWifiEnabled(false);

				//connecting は、すでにtrueか判別。エラーにする
				if(mListener != null && mConnecting) {
					mListener.onWifiConnectFailed(LumixRemoteError.CONTROL_NORESPONSE);
				}
				mConnecting = false;
			} else{
				WifiInfo cnnf = manager.getConnectionInfo();
				//Associating中かチェックするだけ。だめならupdateNetwork()からenableNetwork()で再接続へ
				String ssid = cnnf.getSSID();
				// Supplicant states are compared by enum ordinal, so any state from ASSOCIATING
				// through COMPLETED counts as in progress; the current SSID only has to occur
				// somewhere within the configured, quoted SSID.
				if(ssid != null && mConnectConfig.SSID.contains(ssid) && cnnf.getSupplicantState().ordinal() >= SupplicantState.ASSOCIATING.ordinal()
						&& cnnf.getSupplicantState().ordinal() <= SupplicantState.COMPLETED.ordinal()){
					Dbg.d("WIFI", "More than ASSOCIATING (" + cnnf.getSupplicantState().name() + ")");
				}else{
					// The configuration is pushed again and enabled with disableOthers set to
					// true, and then the next check is scheduled.
					manager.updateNetwork(mConnectConfig);
					manager.enableNetwork(mConnectConfig.networkId,true);
	
					Dbg.d("WIFI", "Connect to (" + mConnectConfig.networkId + "), SSID=" + mConnectConfig.SSID + ", " + mConnectConfig.BSSID);
					mConnectTimer = new Timer();
					mConnectTimerTask = new TimerTask() {
						@Override
						public void run() {
							connectWifi();
						}
					};
					mConnectTimer.schedule(mConnectTimerTask, 20*1000);
				}
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// The state is read from the manager rather than from the intent, so it reflects the
			// state at the time the broadcast is handled.
			int state = manager.getWifiState();

			if(state == WifiManager.WIFI_STATE_DISABLED){
				Dbg.d("WIFI", "WIFI_STATE_DISABLED");
				// Wi-Fi disabled
				if( mListener != null && mChanging) {
					mListener.onWifiChangedState(ST_DISABLED);
				}
				mChanging = false;
				mScaning = false;

			} else if(state == WifiManager.WIFI_STATE_ENABLED){
				Dbg.d("WIFI", "WIFI_STATE_ENABLED");
				if(mChanging) {
					// Only after a requested enable, every saved network whose status is ENABLED
					// or CURRENT is disabled before ST_ENABLED is reported.
					List<WifiConfiguration> cnfs = manager.getConfiguredNetworks();
					for( WifiConfiguration cnf : cnfs ) {
						if( cnf.status == WifiConfiguration.Status.ENABLED || cnf.status == WifiConfiguration.Status.CURRENT ) {
							boolean res = manager.disableNetwork(cnf.networkId);
							Dbg.d("WIFI", "Disabled "+cnf.SSID +", status="+cnf.status+res);
						}
					}
					if( mListener != null) {
						mListener.onWifiChangedState(ST_ENABLED);
					}
				}

				mChanging = false;
				// Wi-Fi enabled
			} else if(state == WifiManager.WIFI_STATE_UNKNOWN){
				Dbg.d("WIFI", "WIFI_STATE_UNKNOWN");
				if( mListener != null && mChanging) {
					mListener.onWifiChangedState(ST_UNKNOWN);
				}

				mChanging = false;
				mScaning = false;
				// Wi-Fi UNKonwn
			} else{
				// Enabling and disabling states are only logged and leave mChanging set, so the
				// final state still reaches the listener.
				Dbg.d("WIFI", "WIFI_STATE = "+state);
			}
		} else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			Dbg.d("WIFI", "SCAN_RESULTS_AVAILABLE");
			// Scan Completed
			if(mScaning) {
				List<ScanResult> results = manager.getScanResults();
				// Sorts by signal level with the strongest first: levels -70 and -40 come out as
				// -40, -70.
				Collections.sort(results, new Comparator<ScanResult>() {
					@Override
					public int compare(ScanResult lhs, ScanResult rhs) {
						return lhs.level>rhs.level ? -1 : lhs.level<rhs.level ? 1 : 0;
					}
				});
				if(mListener != null){
					mListener.onWifiScanResult(results);
				}
			}
        } else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Wi-Fi Connect Status Changed
        	NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// The network info comes from the broadcast extra, while the supplicant state and the
			// IP come from the manager; all of them must agree before a connection is accepted.
			if( info != null && manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) {
				// can only check within Wi-Fi enabled
				SupplicantState ss = null;
				WifiInfo wi = manager.getConnectionInfo();
				if(wi != null)
					ss = wi.getSupplicantState();
				if(ss != null && ss.ordinal() == SupplicantState.COMPLETED.ordinal() && info.isConnected()) {
					int ipAddr = manager.getConnectionInfo().getIpAddress();
					// The int stores the first octet in its lowest byte, so 0x0101A8C0 becomes
					// 192.168.1.1.
					mMyIpAddress =	(ipAddr >> 0 & 0xFF) + "."
								+	(ipAddr >> 8 & 0xFF) + "."
								+	(ipAddr >> 16 & 0xFF) + "."
								+	(ipAddr >> 24 & 0xFF);
					Dbg.d("WIFI", "CONNECTIVITY_ACTION IP = " + mMyIpAddress);
					
					// Stopping the timer first keeps a scheduled retry from running after the
					// connection is established.
					stopConnectTimer();
					
					if(mListener != null && mConnecting){
						mListener.onWifiConnected();
					}

					// These flags are cleared even when the connection was not requested through
					// connect, and in that case no callback is made.
					mConnecting = false;
					mScaning = false;
				}
			}
		}
	}

	public boolean isWifiEnabled() {
		WifiManager simpleManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return (simpleManager != null && simpleManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
	}

	public boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (nInfo != null && nInfo.isConnected());
	}
	
	/**
	 * True while the supplicant is anywhere from ASSOCIATING to COMPLETED, whichever network it is
	 * joining.
	 */
	public boolean isWifiConnecting() {
		boolean ret = false;
		
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			WifiInfo cnnf = manager.getConnectionInfo();
			if(cnnf != null && cnnf.getSupplicantState().ordinal() >= SupplicantState.ASSOCIATING.ordinal()
					&& cnnf.getSupplicantState().ordinal() <= SupplicantState.COMPLETED.ordinal()){
				Dbg.d("WIFI", "More than ASSOCIATING (" + cnnf.getSupplicantState().name() + ")");

				ret = true;
			}
		}
		
		return ret;
	}

	/**
	 * True only when a saved configuration with the same BSSID holds a pre-shared key; saved
	 * entries without a BSSID never match.
	 */
	public boolean isPskAvailable(ScanResult result) {
		boolean ret = false;
		int key_mgmt;

		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			key_mgmt = 0;

			List<WifiConfiguration> cnfs = manager.getConfiguredNetworks();
			for( WifiConfiguration cnf : cnfs ) {
				if (cnf.BSSID != null && cnf.BSSID.equals(result.BSSID)) {
					if (key_mgmt == 0 && cnf.preSharedKey != null) {
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * When Wi-Fi is already in the requested state, the listener is called at once during this
	 * call; otherwise the answer comes later from the state broadcast handled in onReceive.
	 */
	public void enable(boolean enable) {
		boolean now_status = isWifiEnabled();
		if (enable != now_status) {
			mChanging = true;

			WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			manager.setWifiEnabled(enable);
		} else {
			if (mListener != null) {
				if( enable ){
					mListener.onWifiChangedState(ST_ENABLED);
				}else{
					mListener.onWifiChangedState(ST_DISABLED);
				}
			}
		}
	}
	
	/**
	 * Returns the manager's list unsorted, unlike the scan broadcast path, which sorts it by
	 * signal level.
	 */
	public List<ScanResult> getScanResults() {
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return manager.getScanResults();
	}
	
	/**
	 * Reuses the first saved configuration with the same BSSID, but any non-null psk, even an
	 * empty one, forces a new configuration, which is added and saved: WPA-PSK for a non-empty
	 * psk, open (KeyMgmt.NONE) for a null or empty one.
	 */
	public void connect(ScanResult result, String psk) {
		int	key_mgmt;

		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			// The retry budget restarts with every connect request, and a pending retry is dropped.
			stopConnectTimer();
			mWifiRetryCount = 0;

			WifiConfiguration	config = null;
			key_mgmt = 0;

			List<WifiConfiguration> cnfs = manager.getConfiguredNetworks();
			 for( WifiConfiguration cnf : cnfs ) {
				if (cnf.BSSID != null && cnf.BSSID.equals(result.BSSID) && key_mgmt == 0) {
					// reuse the saved configuration for the same access point
					config = cnf;
					break;
				}
			}

			if(config == null || psk != null) {
				config = new WifiConfiguration();
				config.SSID = "\"" + result.SSID + "\"";
				config.BSSID = result.BSSID;

				if(psk != null && psk.length() != 0){
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					config.preSharedKey = "\"" + psk + "\"";
					config.status = WifiConfiguration.Status.ENABLED;
					config.priority = 10000;
				}else{
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				}
				config.networkId = manager.addNetwork(config);
				manager.saveConfiguration();
			}

			// mConnecting is set before the first attempt so that both the failure report in
			// connectWifi and onWifiConnected can fire.
			mConnectConfig = config;
			mConnecting = true;

			connectWifi();
		}
	}

	public void startScan(){
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		manager.startScan();
		// Results arrive later in onReceive, and they are passed on only because this flag is now
		// set.
		mScaning = true;
	}

	/**
	 * Repeat calls do nothing more, because the timer is already null and mReceiverRegistered is
	 * false.
	 */
	public void destroy() {
		stopConnectTimer();
		mConnecting = false;
		mChanging = false;
		mScaning = false;
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(this);
			mReceiverRegistered = false;
		}
	}

	
}
