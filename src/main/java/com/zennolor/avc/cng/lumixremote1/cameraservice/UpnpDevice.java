/*
 * Serializable value object describing one UPnP device by type, friendly name, uuid and IP
 * address, with toString returning the friendly name for display.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import java.io.Serializable;

public class UpnpDevice implements Serializable {

	private static final long serialVersionUID = 7286376924098391734L;
	private String mDeviceType;
	private String mFriendlyName;
	private String mUuid;
	private String mIpAddress;
	
	public String toString() {
		return mFriendlyName;
	}
	
	public UpnpDevice(String devtype, String name, String uuid, String ipaddr)
	{
		mDeviceType = devtype;
		mFriendlyName = name;
		mUuid = uuid;
		mIpAddress = ipaddr;
	}

	/**
	 * Copies each field with new String, so every field of the source must be non-null, while the
	 * four-argument constructor stores its arguments as given, null included.
	 */
	public UpnpDevice(UpnpDevice udev)
	{
		mDeviceType = new String(udev.mDeviceType);
		mFriendlyName = new String(udev.mFriendlyName);
		mUuid = new String(udev.mUuid);
		mIpAddress = new String(udev.mIpAddress);
	}
	
	
	public String getDeviceType() {
		return mDeviceType;
	}
	/**
	 * Each setter likewise copies its argument with new String and needs it to be non-null.
	 */
	public void setDeviceType(String name) {
		mDeviceType = new String(name);
	}
	public String getFriendlyName() {
		return mFriendlyName;
	}
	public void setFriendlyName(String name) {
		mFriendlyName = new String(name);
	}
	public String getIpAddress() {
		return mIpAddress;
	}
	public void setIpAddress(String ipaddr) {
		mIpAddress = new String(ipaddr);
	}
	public String getUuid() {
		return mUuid;
	}
	public void setUuid(String uuid) {
		mUuid = new String(uuid);
	}
}
