/*
 * Runs one pass of the owner's scan loop on its handler thread: it merges scan results per BSSID,
 * queries and clears them on every second pass, and reposts itself while scanning stays set.
 */
package com.lorleza.wlan.sdk.callback;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;

final class ScanTask implements Runnable {
	private SdkCoreImpl owner;

	ScanTask( SdkCoreImpl parent ) {
		owner = parent;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if( owner.scanning ) {
			owner.collectScanResults();
			owner.scanCount++;

			if (owner.scanCount % 2 == 0) {
				// report every 2 intervals
				List scanList = new ArrayList(owner.scanResults.values());
				owner.queryScanList(scanList);
				owner.scanResults.clear();
			}
			owner.handler.postDelayed(this, owner.scanIntervalMs);
		}
	}
}
