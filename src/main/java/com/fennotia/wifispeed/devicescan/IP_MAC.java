/*
 * Sets the DeviceInfo fields and bases equals and hashCode on ip and mac only, with nulls handled.
 * A named report and an unnamed report of the same device therefore match.
 */
package com.fennotia.wifispeed.devicescan;

/**
 * A device found on the LAN. Two reports of the same ip and mac are equal, whatever the name.
 */
public class IP_MAC extends DeviceInfo {
	
	public IP_MAC(String ip, String mac, String name)
	{
		mDeviceIp = ip;
		mDeviceMac = mac;
		mDeviceName = name;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof IP_MAC)) {
			return false;
		}
		IP_MAC other = (IP_MAC) o;
		return same(mDeviceIp, other.mDeviceIp) && same(mDeviceMac, other.mDeviceMac);
	}
	
	@Override
	public int hashCode()
	{
		// Null fields hash as 0, so equal objects always hash alike; ip and mac both null give 0.
		return (mDeviceIp == null ? 0 : mDeviceIp.hashCode()) * 31 + (mDeviceMac == null ? 0 : mDeviceMac.hashCode());
	}
	
	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
