/*
 * Callback contract through which an IP_MAC value is handed to an implementer.
 */
package com.fennotia.wifispeed.devicescan;

public interface DeviceScanResult {

	public abstract void deviceScanResult(IP_MAC ipMacAddress);
	
}
