/*
 * A snapshot of camera state passed from the commander to listeners. It covers connection state,
 * record mode and state, timing, playback, download progress, notify bits, remaining shots and
 * battery level. Instances are reference counted and reused through a shared pool. obtain takes an
 * object from the pool or allocates one, resets or copies its fields, and sets the count to 1.
 * addRef adds a holder, and recycle either drops one holder or returns the object to the pool.
 * Every count and pool change locks sPool. Two getters hide their stored time unless the state
 * makes it meaningful.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import java.util.LinkedList;
import java.util.List;

public class CameraStatus {
	public final static byte ST_SUSPEND = 0x00;
	public final static byte ST_CONNECTED = 0x01;
	public final static byte ST_LIVEREADY = 0x02;
	public final static byte ST_LIVESTREAM = 0x03;
	public final static byte ST_UPNPREADY = 0x04;

	public final static byte RMD_VIDEO = 0x00;
	public final static byte RMD_PICTURE = 0x01;

	public final static byte RST_SUSPEND = 0x00;
	public final static byte RST_READY = 0x01;
	public final static byte RST_RECORDING = 0x02;

	/**
	 * Each notify code is a single bit, so several can be pending in mNotifyMap at once. For
	 * example, 0x04 | 0x10 = 0x14 means both download complete and list updated.
	 */
	public final static int  NOTIFY_NOTHING = 0x00;			// no trigger
	public final static int  NOTIFY_DELETE_COMPLETE = 0x01;	// deletion is succeeded
	public final static int  NOTIFY_DELETE_ERROR = 0x02;	// deletion is failed
	public final static int  NOTIFY_DOWNLOAD_COMPLETE = 0x04;	// download is succeeded
	public final static int  NOTIFY_DOWNLOAD_ERROR = 0x08;		// download is failed
	public final static int  NOTIFY_LIST_UPDATE = 0x10;			// content list is updated
	public final static int  NOTIFY_MODE_CHANGED = 0x20;		// record mode is changed by key operation of camera, controlpoint must change mode to match with camera.

	public final static byte PST_SUSPEND = 0x00;
	public final static byte PST_READY = 0x01;
	public final static byte PST_PLAY = 0x02;
	public final static byte PST_PAUSE = 0x03;

	public final static byte BATTERY_INVALID = -1;
	public final static byte BATTERY_AC = -2;
	public final static byte BATTERY_EMPTY = 0;
	public final static byte BATTERY_LEVEL1 = 1;
	public final static byte BATTERY_LEVEL2 = 2;
	public final static byte BATTERY_FULL = 3;

	/**
	 * Number of holders. It is 1 after obtain, raised by addRef and lowered by recycle, and always
	 * changed under the sPool lock.
	 */
	private int mRefCnt;
	/**
	 * One free list shared by all instances and threads. It also serves as the lock for every
	 * reference count.
	 */
	private static List<CameraStatus> sPool = new LinkedList<CameraStatus>();

	private int mError;
	private byte mState;
	private byte mRecMode;
	private byte mRecState;
	private long mRemainTime;
	private long mRecTime;
	private byte mPlayState;
	private long mPlayTime;
	private long mDuration;
	private int mProgressRate;
	private int mPlaySpeed;
	private int mDownloadItemNo;
	private int mNotifyMap;
	private int mRemainShot;
	private byte mBatteryLevel;

	public CameraStatus() {
		mBatteryLevel = BATTERY_INVALID;
	}

	public void recycle() {
		synchronized(sPool) {
			// At a count of 1, the object goes into the pool without being decremented; the next
			// obtain resets the count. For example, with a count of 3, two recycles bring it down
			// to 1 and the third pools it.
			if (mRefCnt > 1) {
				mRefCnt--;
			} else {
				sPool.add(this);
			}
		}
	}

	public static CameraStatus obtain() {
		synchronized(sPool) {
			CameraStatus status;
			if (sPool != null && !sPool.isEmpty()) {
				status = sPool.remove(0);

				// Every data field is reset, so nothing from the previous use carries over.
				// mBatteryLevel returns to BATTERY_INVALID, matching the constructor.
				status.mState = 0;
				status.mBatteryLevel = BATTERY_INVALID;
				status.mDownloadItemNo = 0;
				status.mError = 0;
				status.mNotifyMap = 0;
				status.mPlaySpeed = 0;
				status.mPlayState = 0;
				status.mPlayTime = 0;
				status.mDuration = 0;
				status.mProgressRate = 0;
				status.mRecMode = 0;
				status.mRecState = 0;
				status.mRemainShot = 0;
				status.mRecTime = 0;
				status.mRemainTime = 0;
				status.mRefCnt = 1;
			} else {
				status = new CameraStatus();
				status.mRefCnt = 1;
			}
			return status;
		}
	}

	public static CameraStatus obtain(final CameraStatus status) {
		synchronized(sPool) {
			CameraStatus newstatus;

			if (status == null) {
				// obtain() takes the sPool lock again. This is allowed because Java monitors are
				// reentrant for the thread that already holds them.
				newstatus = CameraStatus.obtain();
			} else {
				if (sPool != null && !sPool.isEmpty()) {
					newstatus = sPool.remove(0);
				} else {
					newstatus = new CameraStatus();
				}

				// Every data field is copied, but the new count starts at 1, so the copy is owned
				// apart from the source and its count.
				newstatus.mState = status.mState;
				newstatus.mBatteryLevel = status.mBatteryLevel;
				newstatus.mDownloadItemNo = status.mDownloadItemNo;
				newstatus.mError = status.mError;
				newstatus.mNotifyMap = status.mNotifyMap;
				newstatus.mPlaySpeed = status.mPlaySpeed;
				newstatus.mPlayState = status.mPlayState;
				newstatus.mPlayTime = status.mPlayTime;
				newstatus.mDuration = status.mDuration;
				newstatus.mProgressRate = status.mProgressRate;
				newstatus.mRecMode = status.mRecMode;
				newstatus.mRecState = status.mRecState;
				newstatus.mRemainShot = status.mRemainShot;
				newstatus.mRecTime = status.mRecTime;
				newstatus.mRemainTime = status.mRemainTime;
				newstatus.mRefCnt = 1;
			}
			return newstatus;
		}
	}

	public void addRef() {
		synchronized(sPool) {
			mRefCnt++;
		}
	}

	public int getError() {
		return mError;
	}
	public byte getState() {
		return mState;
	}
	public byte getRecState() {
		return mRecState;
	}
	public byte getRecMode() {
		return mRecMode;
	}
	public long getRemainTime() {
		return mRemainTime;
	}
	public long getRecTime() {
		// The recorded time is returned only while the state is ST_LIVESTREAM and recording is in
		// progress. For example, ST_CONNECTED with a stored 5000 returns 0.
		return (mState == CameraStatus.ST_LIVESTREAM && mRecState == CameraStatus.RST_RECORDING) ?
				mRecTime : 0;
	}
	public byte getPlayState() {
		return mPlayState;
	}
	public long getPlayTime() {
		// The play time is returned only in ST_UPNPREADY while playing or paused. A stored time in
		// PST_READY returns 0.
		return (mState == CameraStatus.ST_UPNPREADY && (mPlayState == CameraStatus.PST_PLAY
				|| mPlayState == CameraStatus.PST_PAUSE)) ? mPlayTime : 0;
	}
	public long getDuration() {
		return mDuration;
	}
	public int getPlaySpeed() {
		return mPlaySpeed;
	}
	public int getDownloadItemNo() {
		return mDownloadItemNo;
	}
	public int getProgressRate() {
		return mProgressRate;
	}

	public int getNotifyCode() {
		return mNotifyMap;
	}

	public int getRemainShot() {
		return mRemainShot;
	}

	public int getBatteryLevel() {
		// The byte is widened to int with its sign kept, so BATTERY_INVALID and BATTERY_AC stay -1
		// and -2.
		return mBatteryLevel;
	}

	public void setError(final int error) {
		mError = error;
	}

	public void setState(final byte state) {
		mState = state;
	}
	public void setRecState(final byte recState) {
		mRecState = recState;
	}
	public void setRecMode(final byte recMode) {
		mRecMode = recMode;
	}
	public void setRemainTime(final long remainTime) {
		mRemainTime = remainTime;
	}
	public void setRecTime(final long recTime) {
		mRecTime = recTime;
	}
	public void setPlayState(final byte playState) {
		mPlayState = playState;
	}
	public void setPlayTime(final long playTime) {
		mPlayTime = playTime;
	}
	public void setDuration(final long duration) {
		mDuration = duration;
	}
	public void setPlaySpeed(final int speed) {
		mPlaySpeed = speed;
	}
	public void setDownloadItemNo(final int itemNo) {
		mDownloadItemNo = itemNo;
	}
	public void setProgressRate(final int rate) {
		mProgressRate = rate;
	}
	public void setNotify(final int notify) {
		// OR adds bits without removing any that are already pending.
		mNotifyMap |= notify;
	}
	public void clearNotify(final int notify) {
		// Only the given bits are removed. For example, a map of 0x14 after clearNotify(0x04)
		// becomes 0x10.
		mNotifyMap &= (~notify);
	}
	public void setRemainShot(final int num) {
		mRemainShot = num;
	}
	public void setBatteryLevel(final byte level) {
		mBatteryLevel = level;
	}
}
