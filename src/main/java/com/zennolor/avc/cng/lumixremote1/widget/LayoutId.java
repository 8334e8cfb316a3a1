/*
 * Hands out increasing ids from one static counter; the first is 2.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

public class LayoutId {

	private static int sId = 1;
	private int mId;
	
	public LayoutId() {
		sId++;
		mId = sId;
	}
	
	public int intValue() {
		return mId;
	}
}
