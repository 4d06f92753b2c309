/*
 * Mutable holder for one device's IP, name and MAC, all initially null.
 */
package com.fennotia.wifispeed.devicescan;

public class DeviceInfo {
	
	public String mDeviceIp;
	public String mDeviceName;
	public String mDeviceMac;
	
	public DeviceInfo()
	{
	}
}
