/*
 * Forwards device search, connect, disconnect and stop requests to a UPnP wrapper and relays the
 * wrapper's events to one registered listener. The constructor builds a PavcUpnp with this object
 * as its event listener, so wrapper events arrive at onEventReceived and pass through notifyEvent
 * to the listener set by setEventListener. notifyEvent is synchronized, so events raised on
 * several threads reach the listener one at a time.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import android.content.Context;

import java.util.Collection;

public class UpnpMediaBrowser implements ICameraEventListener {
    private static final String TAG = "CameraService";
    /** インターフェイス定義 */
    public interface IUpnpWrapper {
        void prepare();
        void stopSearch();
        void connect(UpnpDevice device);
        void disconnect();
        void stop();
        
        Collection<UpnpDevice> getDeviceList();
    }
        
    /**
     * Every public operation except setEventListener is delegated to this wrapper, created once in
     * the constructor.
     */
    IUpnpWrapper mUpnpWrapper = null;
    private ICameraEventListener mEventListener = null;
    
    public UpnpMediaBrowser(Context context) {
        mUpnpWrapper = new PavcUpnp(context,this);
    }

    /**
     * イベントリスナに通知
     * 複数のスレッドからの同時呼び出しを排除
     * @param type 通知するイベントの種類
     * @param param 通知するイベント内容
     */
    private synchronized void notifyEvent(int type, Object param, int param2, int param3){
        // Events that arrive before a listener is set are dropped, not queued.
        if (mEventListener != null){
            mEventListener.onEventReceived(type, param, param2, param3);
        }
    }
    /**
     * イベントリスナ
     */
    public void setEventListener(ICameraEventListener listener) {
        mEventListener = listener;
    }
    /**
     * デバイス検索を開始する
     */
    public void deviceSearch(){
    	// Starting a search is done by the wrapper's prepare().
    	mUpnpWrapper.prepare();
    }
    /**
     * デバイス検索を終了する
     */
    public void stopDeviceSearch(){
    	mUpnpWrapper.stopSearch();
    }
    /**
     * DMS端末との接続を行う
     * @param udev 接続するDMS端末
     */
    public void dmsConnect(UpnpDevice udev) {
        
        mUpnpWrapper.connect(udev);
    }
    
    /**
     * DMS端末との切断を行う
     */
    public void dmsDisconnect() {

        mUpnpWrapper.disconnect();
    }
    
    /**
     * UPnP処理を停止する
     */
    public void stop() {
    	mUpnpWrapper.stop();
    }
    

    /**
     * DMS端末のリストを取得する
     * @return DMS端末リスト
     */
    public Collection<UpnpDevice> getUpnpDeviceList() {
        return mUpnpWrapper.getDeviceList();
    }
    
    /**
     * 受け取ったイベントをイベントリスナに通知する
     */
    public void onEventReceived(int type, Object param, int param2, int param3){
        notifyEvent(type,param,param2,param3);
    }
    
}
