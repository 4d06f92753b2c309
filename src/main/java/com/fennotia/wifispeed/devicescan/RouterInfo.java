/*
 * Mutable record of one scanned access point; its strings default to null and its numbers to 0.
 */
package com.fennotia.wifispeed.devicescan;

public class RouterInfo {
	public String mSsid	    = null;
	public String mMac      = null;
	public String mSecurity	= null;
	public int    mFrequence= 0;
	public int    mChannel  = 0;
	public int    mStrength = 0;
		
	public String toString()
	{
		// Any null field prints as the text null.
		return ("名称：'" + mSsid + "', MAC：'" + mMac + "', 信道：" + mChannel +
				", 强度：" + mStrength + "'加密：" + mSecurity + "', 频率：" + mFrequence);
	}
}
