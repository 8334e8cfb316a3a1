/*
 * Takes a one-time snapshot of connectivity at construction and turns it into the number that
 * getWifiStatus returns: 0 when a network is active, -1 when none is active and Wi-Fi is disabled
 * or disabling, and 1 when none is active and Wi-Fi is enabling or enabled. The value is never
 * refreshed.
 */
package com.zennolor.avc.cng.lumixremote1.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiConnectManager {
	private Context mContext;
	private WifiManager mWifiManager;
	private int mWifiState;
	private int mWifiStatus=0;

	public WifiConnectManager(Context context) {
		mContext=context;
		//ネットワークとの接続状態を監視するためのオブジェクトを取得
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
		//ネットワーク接続状態を取得
		NetworkInfo nwInfo = cm.getActiveNetworkInfo();
		//Wi-Fi設定状況を取得
		mWifiManager = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
		mWifiState = mWifiManager.getWifiState();

		// With no active network and an unknown Wi-Fi state, the status stays 0, the same as when
		// online.
		if(nwInfo == null) {
			//オフライン
			//////////////////////////////////////////////////////////////////////////////////////////////////
			//オンライン以外の場合ステータスを2つに分ける
			//Wi-Fi設定状況がNG
			if(mWifiState == WifiManager.WIFI_STATE_DISABLED || mWifiState == WifiManager.WIFI_STATE_DISABLING) {
				//ネットワーク接続失敗でWi-Fi設定OFFの場合
				mWifiStatus--;
			} else if(mWifiState == WifiManager.WIFI_STATE_ENABLING || mWifiState == WifiManager.WIFI_STATE_ENABLED) {
				//ネットワーク接続失敗でWi-Fi設定ONの場合
				mWifiStatus++;
			}
			//////////////////////////////////////////////////////////////////////////////////////////////////
		}
	}
	public WifiManager getWifiManager(){
		return mWifiManager;
	}
	public int getWifiStatus(){
		return mWifiStatus;
	}
}
