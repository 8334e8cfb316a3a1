/*
 * Holds the chosen video and still picture modes, each with a flag that records whether a setter
 * stored a new value. A flag stays set until its clear method runs, so a reader can check and
 * reset each mode's change separately.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

public class RecordParam {
	public static final byte VMD_1920X1080_60 = 1;
	public static final byte VMD_1920X1080_30 = 2;
	public static final byte VMD_1280X960_30 = 3;
	public static final byte VMD_1280X720_60 = 4;
	public static final byte VMD_1280X720_30 = 5;
	public static final byte VMD_640X480_30 = 6;
	public static final byte VMD_640X360_30 = 7;

	public static final byte PMD_6100K_43 = 1;
	public static final byte PMD_2300K_43 = 2;
	public static final byte PMD_300K_43 = 3;
	public static final byte PMD_5800K_169 = 4;
	public static final byte PMD_2100K_169 = 5;
	public static final byte PMD_200K_169 = 6;

	/**
	 * Both modes start at 0, outside either valid range, so the first valid set always marks a
	 * change.
	 */
	private byte mVideoMode;
	private byte mPictureMode;
	private boolean mVideoModeChanged = false;
	private boolean mPictureModeChanged = false;

	public RecordParam() {	
	}

	/**
	 * Copies the modes but not the changed flags, which start false; a null source leaves both
	 * modes at 0.
	 */
	public RecordParam(RecordParam recParam) {
		if (recParam != null) {
			mVideoMode = recParam.mVideoMode;
			mPictureMode = recParam.mPictureMode;
		}
	}

	public void setVideoMode(byte videoMode) {
		// Only codes 1 to 7 are accepted: setting 4 on a new object marks a change, setting 4
		// again does not, and an out-of-range code goes to Dbg.a(false) and leaves the mode as it
		// was.
		if (videoMode >= VMD_1920X1080_60 && videoMode <= VMD_640X360_30) {
			if (mVideoMode != videoMode) {
				mVideoModeChanged = true;
				mVideoMode = videoMode;
			}			
		} else {
			Dbg.a(false);
		}
	}

	public byte getVideoMode() {
		return mVideoMode;
	}

	public boolean isVideoModeChanged() {
		return mVideoModeChanged;
	}

	public void clearVideoModeChanged() {
		mVideoModeChanged = false;
	}

	public void setPictureMode(byte pictureMode) {
		// Same rules as setVideoMode, with codes 1 to 6.
		if (pictureMode >= PMD_6100K_43 && pictureMode <= PMD_200K_169) {
			if (mPictureMode != pictureMode) {
				mPictureModeChanged = true;
				mPictureMode = pictureMode;
			}
		} else {
			Dbg.a(false);
		}
	}

	public byte getPictureMode() {
		return mPictureMode;
	}

	public boolean isPictureModeChanged() {
		return mPictureModeChanged;
	}
	
	public void clearPictureModeChanged() {
		mPictureModeChanged = false;
	}
}
