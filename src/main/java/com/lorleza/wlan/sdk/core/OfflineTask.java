/*
 * Runs engine.offline on the calling thread. It posts the result to the main looper through
 * OfflineResultNotifier for the callback, and stores any non-Success result in engine.lastResult.
 */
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
	private SdkEngine engine;
	private JSONObject params;
	/**
	 * Package-visible so that OfflineResultNotifier can read it; when it is null, no callback
	 * runs.
	 */
	final AsyncActionResult callback;

	OfflineTask(SdkEngine engine, JSONObject params,
			AsyncActionResult callback) {
		this.engine = engine;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			final Result result = engine.offline(params);
			new Handler(Looper.getMainLooper()).post(new OfflineResultNotifier(this, result));
			
			if (result != Result.Success) {
				engine.lastResult = result;
			}
		} catch (Throwable e) {
		}
	}
}
