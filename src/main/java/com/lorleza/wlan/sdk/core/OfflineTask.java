package com.lorleza.wlan.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.lorleza.wlan.sdk.api.WLANSDKManager.AsyncActionResult;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;

import org.json.JSONObject;

/**
 * Perform the offline request.
 *
 */
final class OfflineTask implements Runnable {
	private SdkEngine service;
	private JSONObject params;
	final AsyncActionResult callback;

	OfflineTask(SdkEngine service, JSONObject params,
			AsyncActionResult callback) {
		this.service = service;
		this.params = params;
		this.callback = callback;
	}

	/**
	 * Runs the offline request off the main thread. Only failures are written to lastResult. The
	 * callback is skipped if an exception is thrown.
	 */
	@Override
	public final void run() {
		try {
			final Result result = service.offline(params);
			// Posted before lastResult is written, so the callback may see the old value.
			new Handler(Looper.getMainLooper()).post(new OfflineResultNotifier(this, result));
			
			if (result != Result.Success) {
				service.lastResult = result;
			}
		} catch (Throwable e) {
		}
	}
}
