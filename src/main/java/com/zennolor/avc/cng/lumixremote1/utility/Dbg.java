/*
 * Static switches for logging and assertions across the app. Every logging method forwards to
 * android.util.Log only while message output is enabled, which is off by default. The if-variants
 * also require their decision argument to be true. a() checks a condition through JUnit's Assert
 * only while assertions are enabled. The emulation flag is worked out inside setCameraName and
 * depends on the message switch at the moment of that call, so enableMessage(true) has to come
 * first.
 */
package com.zennolor.avc.cng.lumixremote1.utility;

import android.util.Log;

import junit.framework.Assert;

public class Dbg {
	private static boolean sMsgAllowed = false;
	private static boolean sAssertEnabled = false;
	private static boolean sIsPcEmulation = false;
	private static String sCameraName;

	public static void d(String tag, String str){
		if(sMsgAllowed){
			Log.d(tag, str);
		}
	}

	public static void w(String tag, String str){
		if(sMsgAllowed){
			Log.w(tag, str);
		}
	}

	public static void e(String tag, String str){
		if(sMsgAllowed){
			Log.e(tag, str);
		}
	}
	public static void e(String tag, String str, Throwable tr){
		if(sMsgAllowed){
			Log.e(tag, str, tr);
		}
	}
	public static void v(String tag, String str){
		if(sMsgAllowed){
			Log.v(tag, str);
		}
	}
	public static void i(String tag, String str){
		if(sMsgAllowed){
			Log.i(tag, str);
		}
	}
	public static void ife(boolean decision,String tag, String str){
		if(sMsgAllowed){
			if(decision){
				Log.e(tag, str);
			}
		}
	}
	public static void ifw(boolean decision,String tag, String str){
		if(sMsgAllowed){
			if(decision){
				Log.w(tag, str);
			}
		}
	}
	public static void ifd(boolean decision,String tag, String str){
		if(sMsgAllowed){
			if(decision){
				Log.d(tag, str);
			}
		}
	}
	public static void ifv(boolean decision,String tag, String str){
		if(sMsgAllowed){
			if(decision){
				Log.v(tag, str);
			}
		}
	}
	public static void ifi(boolean decision,String tag, String str){
		if(sMsgAllowed){
			if(decision){
				Log.i(tag, str);
			}
		}
	}

	/**
	 * When assertions are enabled, a false expression makes Assert.assertTrue throw an
	 * AssertionFailedError.
	 */
	public static void a(boolean expression){
		if(sAssertEnabled){
			Assert.assertTrue(expression);
		}
	}

	public static void enableMessage(boolean msgAllowed){
		sMsgAllowed = msgAllowed;
	}

	public static void enableAssert(boolean assertEnabled){
		sAssertEnabled = assertEnabled;
	}

	public static void setCameraName(String cameraName) {
		sIsPcEmulation = false;
		// A null name keeps the previously stored name but still leaves the emulation flag false.
		if(cameraName != null){
			sCameraName = new String(cameraName);
			if(sMsgAllowed){
				// The flag is true only for this one exact name, and only if messages were already
				// enabled; enabling messages later does not recompute it.
				sIsPcEmulation = sCameraName.equals("MediaTomb");
			}
		}

	}

	public static boolean isPcEmulation() {
		return sIsPcEmulation;
	}
	public static boolean isDebugAllowed() {
		return sMsgAllowed;		//このフラグはsMsgAllowed と一致
	}

}
