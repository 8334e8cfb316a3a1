/*
 * Carries one int error code as a throwable, so a failure can be thrown and its code read back
 * with getError. Each code adds a low condition value to an area base (control, record, play,
 * UPnP, download, delete) whose high 16 bits name the area.
 */
package com.zennolor.avc.cng.lumixremote1;

/**
 * Because this extends Throwable rather than Exception, catch (Exception e) does not catch it; it
 * is checked, so callers must catch or declare it.
 */
public class LumixRemoteError extends Throwable {
	private static final long serialVersionUID = 4849362826611109783L;

	public static final int SUCCESS = 0x0;
	
	/**
	 * Every area base has its top bit set, so every code except SUCCESS is a negative int; e.g.
	 * CONTROL_ILLEGALPARAM is 0x80010000 + 0x101 = 0x80010101.
	 */
	private static final int CONTROL = 0x80010000;
	public static final int CONTROL_NETWORKUNAVAILABLE = (CONTROL + 0x103);
	public static final int CONTROL_ILLEGALREQ = (CONTROL + 0x102);
	public static final int CONTROL_ILLEGALPARAM = (CONTROL + 0x101);
	public static final int CONTROL_NORESPONSE = (CONTROL + 0x2);
	public static final int CONTROL_NETWORKERROR = (CONTROL + 0x3);
	public static final int CONTROL_BADRESPONSE = (CONTROL + 0x4);
	public static final int CONTROL_DISCONNECTED = (CONTROL + 0x5);
	public static final int CONTROL_CAMERROR = (CONTROL + 0x6);
	public static final int CONTROL_OUTOFMEMORY = (CONTROL + 0x7);
	public static final int CONTROL_BUSY = (CONTROL + 0x1);
	public static final int CONTROL_FAILED = (CONTROL + 0x99);

	private static final int PLAY = 0x80030000;
	public static final int PLAY_NETWORKERROR = (PLAY + 0x3);
	public static final int PLAY_SERVERDIED = (PLAY + 0x1);
	public static final int PLAY_ILLEGALREQ = (PLAY + 0x102);
	public static final int PLAY_ILLEGALPARAM = (PLAY + 0x101);
	public static final int PLAY_FAILED = (PLAY + 0x99);

	private static final int UPNP = 0x80040000;
	public static final int UPNP_NETWORKERROR = (UPNP + 0x3);
	public static final int UPNP_NORESPONSE = (UPNP + 0x2);
	public static final int UPNP_SERVERDIED = (UPNP + 0x1);
	public static final int UPNP_BADRESPONSE = (UPNP + 0x4);
	public static final int UPNP_IOERROR = (UPNP + 0x5);
	public static final int UPNP_OUTOFMEMORY = (UPNP + 0x6);
	public static final int UPNP_ILLEGALREQ = (UPNP + 0x102);
	public static final int UPNP_ILLEGALPARAM = (UPNP + 0x101);
	public static final int UPNP_FAILED = (UPNP + 0x99);

	private static final int DOWNLOAD = 0x80050000;
	public static final int DOWNLOAD_NETWORKERROR = (DOWNLOAD + 0x3);
	public static final int DOWNLOAD_NORESPONSE = (DOWNLOAD + 0x2);
	public static final int DOWNLOAD_NOSTRAGESPACE = (DOWNLOAD + 0x1);
	public static final int DOWNLOAD_SDIOFAILED = (DOWNLOAD + 0x4);
	public static final int DOWNLOAD_ILLEGALREQ = (DOWNLOAD + 0x102);
	public static final int DOWNLOAD_ILLEGALPARAM = (DOWNLOAD + 0x101);
	public static final int DOWNLOAD_FAILED = (DOWNLOAD + 0x99);
	/**
	 * DELETE_STOPPED uses the same 0x98 low value under its own base, giving 0x80060098 rather
	 * than 0x80050098.
	 */
	public static final int DOWNLOAD_STOPPED = (DOWNLOAD + 0x98);

	

	private static final int DELETE = 0x80060000;
	public static final int DELETE_STOPPED = (DELETE + 0x98);


	/**
	 * Low values are not shared across areas: 0x102 means ILLEGALREQ in the other areas but BADMSG
	 * here, and 0x3 means CONNREFUSED here. Compare full codes, never just the low 16 bits.
	 */
	private static final int RECORD = 0x80020000;
	public static final int RECORD_UNKNOWNHOST = (RECORD + 0x1);
	public static final int RECORD_CONNREFUSED = (RECORD + 0x3);
	public static final int RECORD_CONNABORTED = (RECORD + 0x4);
	public static final int RECORD_HOSTUNREACH = (RECORD + 0x2);
	public static final int RECORD_ILLEGALPARAM = (RECORD + 0x101);
	public static final int RECORD_BADMSG = (RECORD + 0x102);
	public static final int RECORD_ALREADYUSED = (RECORD + 0x103);
	/**
	 * Adding 0xffff gives 0x8002FFFF, which fills the low word without carrying into the next
	 * area's base.
	 */
	public static final int RECORD_UNEXPECTED = (RECORD + 0xffff);
	
	/**
	 * The constructor always overwrites this initial value, so getError returns exactly the code
	 * that was passed in, including 0.
	 */
	private int mError = SUCCESS;

	public LumixRemoteError(int error) {
		mError = error;
	}

	public int getError() {
		return mError;
	}
}
