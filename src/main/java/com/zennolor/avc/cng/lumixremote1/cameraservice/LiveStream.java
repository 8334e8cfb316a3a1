/*
 * Receives the camera's live view over UDP on its own thread and hands each packet to an
 * ILiveStreamListener. liveConnect starts the thread, which binds the first free port from 49152
 * upward, reports LIVESTREAM_CONNECTED and then loops on receive with a 100 ms timeout until
 * liveDisconnect clears the running flag. Packets from the camera address are checked against
 * their length fields, zoom data in the header is decoded into a shared LiveStreamInfo, and the
 * listener is called under a lock that setLiveStreamListener also takes. Stream state changes go
 * to the ICameraEventListener given to the constructor.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import com.zennolor.avc.cng.lumixremote1.LumixRemoteError;
import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class LiveStream implements Runnable {

	/**
	 * One 64 KiB receive buffer is reused for every packet, so a listener must copy any bytes it
	 * keeps past its callback.
	 */
	private static final int BUFFER_SIZE				= 65536;

    private static final int LIVESTREAM_PORT_START = 49152;
    private static final int LIVESTREAM_PORT_END = 65535;
    /**
     * Receive timeout in milliseconds; it bounds how long the thread waits before checking
     * mStreamAlived again.
     */
    private static final int LIVESTREAM_TIMEOUT = 100;

    /**
     * volatile because liveConnect and liveDisconnect write it on the caller's thread while run
     * reads it on the stream thread.
     */
    private volatile boolean mStreamAlived = false;

    private ILiveStreamListener mLiveStreamListener;
	private ICameraEventListener mEventListener;
    private final ZoomBarInfo mZoomBarInfo = new ZoomBarInfo();
    /**
     * Created on the first zoom packet and then reused, so the listener always receives this same
     * object.
     */
    private ILiveStreamListener.LiveStreamInfo mLiveStreamInfo;

	private DatagramSocket mSocket;
	private DatagramPacket mRcvPacket;
	private Thread mThread = null;
	private int mPortNo;
	private byte[] mBuffer = new byte[BUFFER_SIZE];
	private String mCameraIp; 
	private String mMyIp;
	
	/**
	 * Guards mLiveStreamListener and mLiveStreamInfo and is held for the whole callback, so
	 * replacing the listener waits until a delivery in progress ends.
	 */
	private Object mLockListener = new Object();
	private boolean mPingReq = false;
	
	public LiveStream(ICameraEventListener listener) {
		mEventListener = listener;
	}
    	
	/**
	 * ソケット作成の原始処理
	 * 
	 */		
	private void open() throws SocketException {
		// Ports are tried one by one: if 49152 is taken, 49153 is tried, and so on; only when
		// binding 65535 fails is that exception passed up to run.
		mPortNo = LIVESTREAM_PORT_START;

		while (true) {		
            try {
				mSocket = new DatagramSocket(mPortNo);
                break;
            } catch (SocketException e) {
                if (mPortNo >= LIVESTREAM_PORT_END) {
                    throw e;
                }
                mPortNo ++;
            }
        }

        mSocket.setReuseAddress(true);	// ソケットがすでに接続中であってもそのポートを再利用する
        mSocket.setSoTimeout(LIVESTREAM_TIMEOUT);	// 受信待ちタイムアウト 
        
        // The packet wraps mBuffer directly, so each receive overwrites the data of the previous
        // one.
        mRcvPacket = new DatagramPacket(mBuffer, mBuffer.length);
	}
	
		
	/**
	 * ソケット終了の原始処理
	 * 
	 */		
	private void close() {
		if (mSocket != null) {
			mSocket.close();
		}
	}


	public void ping() {
	}

	/**
	 * 自分のIPを送信
	 */
	private void sendMyIp() throws IOException {
        if (mSocket == null) {
            throw new IOException("socket is not opened.");
        }

		// The local IP string is sent to the camera at the same port number this socket is bound
		// to locally.
		DatagramPacket sendPacket = new DatagramPacket(mMyIp.getBytes(), mMyIp.getBytes().length, new InetSocketAddress(mCameraIp, mPortNo));
        mSocket.send(sendPacket);
	}
	
	
	private void deliverEvent(int event, int arg1, int arg2) {
		if (mEventListener != null) {
			mEventListener.onEventReceived(event, null, arg1, arg2);
		}
	}

	/**
	 * スレッドの処理
	 * 
	 */		
	@Override
	public void run() {
        try {
			// If open fails, LIVESTREAM_CONNECTED is never sent and the catch below reports
			// LIVESTREAM_ERROR instead.
			open();

        	deliverEvent(ICameraEventListener.LIVESTREAM_CONNECTED, mPortNo, 0);
        
        	// Each pass blocks for at most 100 ms, so a cleared flag ends the loop within about
        	// one timeout.
        	while (mStreamAlived) {	        
	            deliverImage();
	        }
    
			close();

			mStreamAlived = false;

	        deliverEvent(ICameraEventListener.LIVESTREAM_DISCONNECTED, 0, 0);

        } catch (SocketException ex) {
        	// SocketException must be caught before its superclass IOException; both paths close
        	// the socket and report RECORD_CONNABORTED as the second int.
        	close();
			mStreamAlived = false;

	        deliverEvent(ICameraEventListener.LIVESTREAM_ERROR, 0, LumixRemoteError.RECORD_CONNABORTED);
        } catch(IOException ex) {	        	
        	close();
			mStreamAlived = false; 

	        deliverEvent(ICameraEventListener.LIVESTREAM_ERROR, 0, LumixRemoteError.RECORD_CONNABORTED);
        }

	}

	public void deliverImage() throws IOException {
		try {
			
        	// Reset before each receive because receive shrinks the length to the last packet's
        	// size, which would otherwise cut a larger next packet short.
        	mRcvPacket.setLength(BUFFER_SIZE);
			mSocket.receive(mRcvPacket);
    		InetAddress address = mRcvPacket.getAddress();
		
			synchronized(mLockListener) {
				if (mLiveStreamListener != null) {
                    // Packets from any address other than the camera's are dropped without a
                    // callback.
                    if (address.getHostAddress().equals(mCameraIp)) {
		            	byte[] buf = mRcvPacket.getData();
		            	
		            	// Header length is the big-endian 16-bit value in bytes 30 and 31 plus 32;
		            	// bytes 0x00 and 0x10 give 16 + 32 = 48.
		            	int hdrLen = ((buf[30] & 0xff) << 8) + 32 + (buf[31] & 0xff);

		            	// In PC emulation the whole packet is treated as image data, so the header
		            	// offset and both size checks are skipped.
		            	if (Dbg.isPcEmulation()) {
			            	hdrLen = 0;
			            } else {
			            	// Bytes 0 and 1 hold the total packet size big-endian, so a 1000-byte
			            	// packet must start with 0x03 0xE8; a mismatch, or a header longer
			            	// than the packet, drops it with no callback.
			            	int dataSize = ((buf[0] & 0xff) << 8) + (buf[1] & 0xff);
			            	if (dataSize != mRcvPacket.getLength()) {
				            	return;
			            	}
			            	if (hdrLen > mRcvPacket.getLength()) {
				            	return;
			            	}
		            	}
		            	
		            	// Zoom data is read only when there is a header, the packet is longer than
		            	// 43 bytes so every index read below is its own, and bytes 32 and 33 are
		            	// 0x00 and 0x01.
		            	if (hdrLen > 0) {
		            			// マーカー種類
			            	if ((mRcvPacket.getLength() > 43) && (buf[32] == 0x00) && (buf[33] == 0x01)) {

				            	// A new info object starts its change counter at 0xff, so any
				            	// other counter byte in the first packet rebuilds the zoom bar.
				            	if (mLiveStreamInfo == null) {
				            		mLiveStreamInfo = new ILiveStreamListener.LiveStreamInfo();
				            		mLiveStreamInfo.zoomInfoChangeCount = (byte) 0xff;
				            	}

			            		// The zoom ratio is big-endian in bytes 34 and 35; byte 36, read
			            		// unsigned, is its position on the bar.
			            		int zoomRatio = ((buf[34] & 0xff) << 8) + (buf[35] & 0xff);
				              	short zoomRatioPos = (short)(buf[36] & 0xff);
				              			            		
			            		// Byte 37 is a change counter; the bar layout in bytes 38 to 41 is
			            		// decoded again only when it differs from the last stored value.
			            		if (mLiveStreamInfo.zoomInfoChangeCount != buf[37]) {
					            	mZoomBarInfo.clear();
					            	mZoomBarInfo.addPart(ILiveStreamListener.LiveStreamInfo.ZOOM_OPTICAL, (short)(buf[38] & 0xff));
					            	mZoomBarInfo.addPart(ILiveStreamListener.LiveStreamInfo.ZOOM_EXOPTICAL, (short)(buf[39] & 0xff));
					            	mZoomBarInfo.addPart(ILiveStreamListener.LiveStreamInfo.ZOOM_IA, (short)(buf[40] & 0xff));
					            	mZoomBarInfo.addPart(ILiveStreamListener.LiveStreamInfo.ZOOM_DIGITAL, (short)(buf[41] & 0xff));

					            	mLiveStreamInfo.numOfZoomBarParts = mZoomBarInfo.getNumOfZoomBatrParts();
					            	mLiveStreamInfo.zoomBarParts = mZoomBarInfo.getZoomBarParts();
					            	mLiveStreamInfo.zoomBarPartLen = mZoomBarInfo.getZoomBarPartLen();
				            	}

				            	// いずれか一つでも変化があったらすべて送る
			            		if ((zoomRatio != mLiveStreamInfo.zoomRatio) ||
			            			(zoomRatioPos != mLiveStreamInfo.zoomRatioPos) ||
			            			(buf[43] != mLiveStreamInfo.imageStatus) ||
			            			(mLiveStreamInfo.zoomInfoChangeCount != buf[37])) {

				            		// The counter is stored only after the comparison above, so a
				            		// packet that rebuilt the bar always also passes that test and
				            		// is sent.
				            		mLiveStreamInfo.zoomInfoChangeCount = buf[37];
				            		mLiveStreamInfo.imageStatus	= buf[43];
				            		mLiveStreamInfo.zoomRatio = zoomRatio;
				              		mLiveStreamInfo.zoomRatioPos = zoomRatioPos;

				              		mLiveStreamListener.onReceiveImageInfo(mLiveStreamInfo);
			            		}
			            	}
		            	} 
					
						// Runs for every accepted packet, with or without zoom data; headerSize
						// tells the listener where the image starts.
						mLiveStreamListener.onReceiveImage(buf, hdrLen, mRcvPacket.getLength());
	            	}
	            }
        	}


		} catch(SocketTimeoutException e) {
			// On a 100 ms timeout the listener gets a null buffer with zero lengths, a regular
			// tick while no frames arrive.
			synchronized(mLockListener) {
		       	if (mLiveStreamListener != null) {
	       			mLiveStreamListener.onReceiveImage(null, 0, 0);
	       		}
			}
        }
	}

    /**
     * ライブストリームスレッドの開始メッセージ
     *
     */
	public void liveConnect(String camIp, String myIp) {
        // Any running stream thread is stopped before a new one starts.
        if (mThread != null) {
            liveDisconnect();
        }

        // The flag and addresses are set before start, so the new thread sees them.
        mStreamAlived = true;
        mCameraIp = camIp;
        mMyIp = myIp;
        
        mThread = new Thread(this);
        mThread.start(); 
    }

     /**
     * ライブストリームスレッドの終了メッセージ
     *
     */
	public synchronized void liveDisconnect() {
        if (mThread != null) {
        	mStreamAlived = false;     
			try {
                // Waits up to 2 seconds for run to leave its loop and close the socket itself.
                mThread.join(2000);
            } catch(InterruptedException e) {
            	Dbg.a(false);
            }
            
            // If the thread is still running, closing the socket makes its blocked receive throw,
            // which ends run through its error path.
            if (mThread.isAlive()) {
            	// 強制終了
            	close();
            }
            
            mThread = null;

            // Sent here in addition to the LIVESTREAM_DISCONNECTED or LIVESTREAM_ERROR that run
            // reports when it ends.
            deliverEvent(ICameraEventListener.LIVESTREAM_DISCONNECTED, 0, 0);
       }
	}
	
	public void setLiveStreamListener(ILiveStreamListener listener) {
		synchronized(mLockListener) {
			mLiveStreamListener = listener;
		}
    }

	public synchronized boolean isStreamAlived() {
		return mStreamAlived;
	}

	/**
	 * One zoom bar segment: its kind, one of the ZOOM_ constants, and its end position measured
	 * from the start of the bar.
	 */
	private class Part {
		byte id;
		short pos;
	}

    private class ZoomBarInfo {
        /* mPartsList is a sorted list of Part */
        private final LinkedList<Part> mPartsList = new LinkedList<Part>();

        public void clear() {
            mPartsList.clear();
        }

        /**
         * Inserts before the first part with a larger position, keeping the list ascending, and
         * places equal positions after existing ones; a position of 0xff leaves the part out.
         */
        public void addPart(byte id, short pos) {
            if (pos == 0xff) {
                return;
            }

            Part part = new Part();
            part.id = id;
            part.pos = pos;

            int ii;
            for (ii = 0; ii < mPartsList.size(); ii++) {
                if (pos < mPartsList.get(ii).pos) {
                    mPartsList.add(ii, part);
                    break;
                }
            }
            if (ii >= mPartsList.size()) {
                mPartsList.add(part);
            }
        }

        /**
         * Always four entries, and slots past the part count stay 0, which equals ZOOM_OPTICAL;
         * positions optical 40, extended 0xff, iA 70 and digital 100 give ids [0, 2, 3, 0] with a
         * count of 3.
         */
        public short[] getZoomBarParts() {
            short[] parts = new short[4];
            for (int ii = 0; ii < mPartsList.size(); ii++) {
                parts[ii] = mPartsList.get(ii).id;
            }
            return parts;
        }

        /**
         * Each length is the gap from the previous part's position, and the first is measured from
         * 0; the example above gives [40, 30, 30, 0].
         */
        public short[] getZoomBarPartLen() {
            short[] partlen = new short[4];
            for (int ii = 0; ii < mPartsList.size(); ii++) {
                if (ii > 0) {
                    partlen[ii] = (short) (mPartsList.get(ii).pos - mPartsList.get(ii-1).pos);
                } else {
                    partlen[ii] = mPartsList.get(ii).pos;
                }
            }
            return partlen;
        }

        public int getNumOfZoomBatrParts() {
            return mPartsList.size();
        }
    }

    /**
     * Putting the counter back to 0xff makes the next zoom packet rebuild the bar and resend the
     * info, unless that packet's own counter byte is 0xff.
     */
    public void resetZoomBarInfo() {
        synchronized (mLockListener) {
            if (mLiveStreamInfo != null) {
                mLiveStreamInfo.zoomInfoChangeCount = (byte)0xff;
            }
        }
    }
}
