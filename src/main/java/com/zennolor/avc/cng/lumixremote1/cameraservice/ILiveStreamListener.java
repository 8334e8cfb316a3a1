/*
 * Receives the live view feed: onReceiveImage gets each accepted UDP packet, or null after a
 * receive timeout, and onReceiveImageInfo gets zoom and image status when any of it changes. The
 * zoom bar arrays hold up to four parts ordered by position, and numOfZoomBarParts says how many
 * are filled.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

public interface ILiveStreamListener {

	static public class LiveStreamInfo {
		static final public byte ZOOM_OPTICAL = 0;
		static final public byte ZOOM_EXOPTICAL = 1;
		static final public byte ZOOM_IA = 2;
		static final public byte ZOOM_DIGITAL = 3;
		
		static final public byte IMG_MONITOR = 1;
		static final public byte IMG_STANDBY = 2;
		static final public byte IMG_PREVIEW = 3;
		static final public byte IMG_FAULT = 4;
		
		public short[] zoomBarParts = new short[4];
		public short[] zoomBarPartLen = new short[4];
		public int numOfZoomBarParts;
		public int zoomRatio;
		public short zoomRatioPos;
		public byte imageStatus;
		public byte zoomInfoChangeCount;
	}
		
	/**
	 * ストリーミング表示向け画像のコールバック関数
	 * 
	 * @param data			受信データ。受信タイムアウト時はnull
	 * @param headerSize	画像データまでのヘッダーサイズ。PCエミュレーション時は0
	 * @param dataLength	受信データの全長
	 */
	void onReceiveImage(byte[] data, int headerSize, int dataLength);
	
	/**
	 * LiveStream passes the same LiveStreamInfo instance on every call and updates it in place
	 * between calls.
	 */
	void onReceiveImageInfo(LiveStreamInfo streamInfo);
}
