/*
 * Holds one set of camera settings: scene mode, shooting interval, several on/off switches, notify
 * sound level and lens angle. Every setting except the angle has a changed flag. The setter raises
 * the flag only when it stores a value different from the current one, and only the matching clear
 * method lowers it. A caller can therefore change settings, check the is...Changed methods to see
 * which ones differ, and clear each flag once it has handled that setting. The byte settings with
 * a range refuse out-of-range input: they call Dbg.a(false) and leave both the value and the flag
 * unchanged.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

public class CameraParam {
	// scene mode
	public final static byte SCENE_OFF = 0x00;
	public final static byte SCENE_SPORTS = 0x01;
	public final static byte SCENE_PORTRAIT = 0x02;
	public final static byte SCENE_SKIN = 0x03;
	public final static byte SCENE_SPOTLIGHT = 0x04;
	public final static byte SCENE_LOWLIGHT = 0x05;
	/**
	 * BEACH and SNOW are declared out of numeric order. setSceneMode accepts the whole span 0x00
	 * to 0x0C, so every SCENE_ constant passes the check whatever its position.
	 */
	public final static byte SCENE_BEACH = 0x07;
	public final static byte SCENE_SNOW = 0x06;
	public final static byte SCENE_TWILIGHT = 0x08;
	public final static byte SCENE_FIREWORKS = 0x09;
	public final static byte SCENE_LANDSCAPE = 0x0A;
	public final static byte SCENE_NIGHTVIEW = 0x0B;
	public final static byte SCENE_NIGHTPORTRAIT = 0x0C;

	// interval shuttering
	public final static byte INTERVAL_OFF = 0x00;
	public final static byte INTERVAL_3 = 0x01;
	public final static byte INTERVAL_10 = 0x02;
	public final static byte INTERVAL_30 = 0x03;
	public final static byte INTERVAL_60 = 0x04;

	// Lens Angle
	public final static byte ANGLE_190 = 0x00;
	public final static byte ANGLE_170 = 0x01;
	public final static byte ANGLE_84 = 0x02;

	// Notify Sound Level
	public final static byte NOTIFYSOUND_OFF = 0x00;
	public final static byte NOTIFYSOUND_LOW = 0x01;
	public final static byte NOTIFYSOUND_HIGH = 0x02;

	/**
	 * Each flag outlives later setter calls. Setting false, then true, then false again still
	 * leaves the flag set until the clear method runs.
	 */
	private boolean mSceneModeChanged = false;
	private boolean mIntervalChanged = false;
	private boolean mInteliAutoChanged = false;
	private boolean mBacklightCorrectChanged = false;
	private boolean mNightModeChanged = false;
	private boolean mEcoModeChanged = false;
	private boolean mShutterSoundChanged = false;
	private boolean mNotifySoundChanged = false;

	private byte mSceneMode;
	private byte mInterval;
	private boolean mInteliAuto;
	private boolean mBacklightCorrect;
	private boolean mNightMode;
	private boolean mEcoMode;
	private boolean mShutterSound;
	private byte mNotifySound;
	/**
	 * The angle is stored as given, with no range check and no changed flag.
	 */
	private byte mAngle;

	public CameraParam() {
	}

	/**
	 * Only the values are copied. The changed flags of the new object start false, so a copy
	 * reports no pending changes. A null argument gives all-default values (zero bytes, false
	 * booleans).
	 */
	public CameraParam(final CameraParam param) {
		if (param != null) {
			mSceneMode = param.mSceneMode;
			mInterval = param.mInterval;
			mInteliAuto = param.mInteliAuto;
			mBacklightCorrect = param.mBacklightCorrect;
			mNightMode = param.mNightMode;
			mEcoMode = param.mEcoMode;
			mShutterSound = param.mShutterSound;
			mNotifySound = param.mNotifySound;
			mAngle = param.mAngle;
		}
	}

	public void setInteligentAuto(final boolean enable) {
		// Writing the value that is already stored leaves the flag untouched. For example, true
		// after false sets the flag, but true after true does not.
		if (mInteliAuto != enable) {
			mInteliAutoChanged = true;
			mInteliAuto = enable;
		}
	}

	public boolean getInteligentAuto() {
		return mInteliAuto;
	}

	public boolean isInteliAutoChanged() {
		return mInteliAutoChanged;
	}

	public void clearInteliAutoChanged() {
		mInteliAutoChanged = false;
	}

	public void setSceneMode(final byte sceneMode) {
		// The accepted range is 0 to 12. For example, 13 or any negative byte takes the else
		// branch, so the stored scene mode and its flag stay as they were.
		if (SCENE_OFF <= sceneMode && sceneMode <= SCENE_NIGHTPORTRAIT) {
			if (mSceneMode != sceneMode) {
				mSceneModeChanged = true;
				mSceneMode = sceneMode;
			}
		} else {
			Dbg.a(false);
		}
	}

	public byte getSceneMode() {
		return mSceneMode;
	}

	public boolean isSceneModeChanged() {
		return mSceneModeChanged;
	}

	public void clearSceneModeChanged() {
		mSceneModeChanged = false;
	}

	public void setInterval(final byte interval) {
		// The accepted range is INTERVAL_OFF to INTERVAL_60, which is 0 to 4. For example, 5 is
		// refused and the current interval is kept.
		if (INTERVAL_OFF <= interval && interval <= INTERVAL_60) {
			if (mInterval != interval) {
				mIntervalChanged = true;
				mInterval = interval;
			}
		} else {
			Dbg.a(false);
		}
	}

	public byte getInterval() {
		return mInterval;
	}

	public boolean isIntervalChanged() {
		return mIntervalChanged;
	}

	public void clearIntervalChanged() {
		mIntervalChanged = false;
	}

	public void setBacklightCorrect(final boolean enable) {
		if (mBacklightCorrect != enable) {
			mBacklightCorrectChanged = true;
			mBacklightCorrect = enable;
		}
	}

	public boolean getBacklightCorrect() {
		return mBacklightCorrect;
	}

	public boolean isBacklightCorrectChanged() {
		return mBacklightCorrectChanged;
	}

	public void clearBacklightCorrectChanged() {
		mBacklightCorrectChanged = false;
	}

	public void setNightMode(final boolean enable) {
		if (mNightMode != enable) {
			mNightModeChanged = true;
			mNightMode = enable;
		}
	}

	public boolean getNightMode() {
		return mNightMode;
	}

	public boolean isNightModeChanged() {
		return mNightModeChanged;
	}

	public void clearNightModeChanged() {
		mNightModeChanged = false;
	}

	public void setEcoMode(final boolean enable) {
		if (mEcoMode != enable) {
			mEcoModeChanged = true;
			mEcoMode = enable;
		}
	}

	public boolean getEcoMode() {
		return mEcoMode;
	}

	public boolean isEcoModeChanged() {
		return mEcoModeChanged;
	}

	public void clearEcoModeChanged() {
		mEcoModeChanged = false;
	}

	public void setShutterSound(final boolean enable) {
		if (mShutterSound != enable) {
			mShutterSoundChanged = true;
			mShutterSound = enable;
		}
	}

	public boolean getShutterSound() {
		return mShutterSound;
	}

	public boolean isShutterSoundChanged() {
		return mShutterSoundChanged;
	}

	public void clearShutterSoundChanged() {
		mShutterSoundChanged = false;
	}

	public void setNotifySound(final byte level) {
		// The accepted levels are 0 to 2. For example, 3 is refused and leaves both the level and
		// its flag unchanged.
		if (NOTIFYSOUND_OFF <= level && level <= NOTIFYSOUND_HIGH) {
			if (mNotifySound != level) {
				mNotifySoundChanged = true;
				mNotifySound = level;
			}
		} else {
			Dbg.a(false);
		}
	}

	public byte getNotifySound() {
		return mNotifySound;
	}

	public boolean isNotifySoundChanged() {
		return mNotifySoundChanged;
	}

	public void clearNotifySoundChanged() {
		mNotifySoundChanged = false;
	}

	public void setAngle(final byte angle) {
		mAngle = angle;
	}

	public byte getAngle() {
		return mAngle;
	}
}
