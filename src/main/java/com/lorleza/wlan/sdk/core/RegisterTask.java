package com.lorleza.wlan.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.lorleza.wlan.sdk.api.WLANSDKManager.AsyncActionResult;
import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;

import org.json.JSONObject;

/**
 * Perform the registration.
 *
 */
final class RegisterTask implements Runnable {
	private SdkEngine service;
	private JSONObject params;
	final AsyncActionResult callback;

	RegisterTask(SdkEngine service, JSONObject params,
			AsyncActionResult callback) {
		this.service = service;
		this.params = params;
		this.callback = callback;
	}

	/**
	 * Registers off the main thread and delivers the result on the main looper. Only failures are
	 * written to lastResult, so a Success leaves an earlier failure in place. If an exception is
	 * thrown, the callback is never called.
	 */
	@Override
	public final void run() {
		try {
			final Result result = service.register(params);
			// Posted before lastResult is written, so the callback may run before lastResult
			// changes.
			new Handler(Looper.getMainLooper()).post(new RegisterResultNotifier(this, result));
			
			if (result != Result.Success) {
				service.lastResult = result;
			}
		} catch (Throwable e) {
		}
	}
}
