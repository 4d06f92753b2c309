package com.lorleza.wlan.sdk.core;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;

/**
 * Notify the application of the online result on the main thread.
 *
 */
final class OnlineResultNotifier implements Runnable {
	private OnlineTask task;
	private Result result;

	OnlineResultNotifier(OnlineTask task, Result result) {
		this.task = task;
		this.result = result;
	}

	/**
	 * Runs on the main thread. A null callback is allowed, and exceptions from the callback are
	 * swallowed.
	 */
	@Override
	public final void run() {
		try {
			if (task.callback != null) {
				task.callback.handleResult(result);
			}
		} catch (Throwable e) {
		}
	}
}
