/*
 * Builds login, logout, generic and AP-error report records as JSON and writes each one through
 * LocalStore under its own file prefix. Later it uploads those files to ServerApi. Each report
 * method deletes that type's stored file once it is older than SdkConfig.dayIntervalMs, and only
 * then writes the new record. Uploads run from ReportTask, which startRetry posts on the SdkEngine
 * handler. ReportTask uploads every type when connected, or only generic and AP-error files
 * otherwise, and reposts itself while the shared retry count stays positive. A file is removed
 * after a successful send or once it expires.
 */
package com.lorleza.wlan.sdk.report;

import android.content.Context;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.request.RequestBuilder;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.settings.SdkConfig;
import com.lorleza.wlan.sdk.storage.LocalStore;

import org.json.JSONObject;

public class ReportManager {
	
	/**
	 * Report kinds: the report methods store one as the type tag in their records, and
	 * uploadPendingFiles picks one from each file's prefix to pass to ServerApi.sendLog.
	 */
	public static enum ResultType {
		LoginResult, LogoutResult, GenericResult, ApErrorResult
	}
	
	private static final String TAG = "WLANSDK";
	private static ReportManager instance = null;

	/**
	 * Set from LocalStore.getInstance(); while it is null, every report method returns without
	 * writing anything.
	 */
	LocalStore store = null;
	// The application's context.
	static Context context = null;
	/**
	 * Shared with ReportTask: startRetry overwrites it, and each run while disconnected decrements
	 * it, reposting only while it stays above zero.
	 */
	static int retryCount = 0;
	/**
	 * One Runnable bound to this manager and reused for every post; ReportTask reposts the same
	 * instance.
	 */
	private Runnable retryTask = new ReportTask(this);

	/**
	 * Lazily creates the single manager under a class lock, so concurrent first calls still share
	 * one instance.
	 */
	public static ReportManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager();
				}
			}
		}

		return instance;
	}

	/**
	 * The static context captured here is what uploadPendingFiles lists files from.
	 */
	private ReportManager() {
		store = LocalStore.getInstance();

		// Get the application's context.
		context = SdkEngine.getInstance().getContext();
	}

	/**
	 * Resets the retry budget and schedules the first upload attempt one request timeout later.
	 * Example with retryCount 5 and no connection: the first run leaves 4 and waits timeout +
	 * (10-4-2)*timeout = 5 timeouts; the next leaves 3 and waits 6 timeouts. Any failure while
	 * posting is ignored.
	 */
	public final void startRetry(int retryCount) {
		try {
			ReportManager.retryCount = retryCount;
			SdkEngine.getInstance().getHandler()
					.postDelayed(retryTask, SdkConfig.requestTimeoutMs);
		} catch (Throwable exp) {
		}
	}

	/**
	 * Appends one login record to the login file; nothing is sent here. If anything throws, the
	 * record is dropped and the counter is not advanced.
	 */
	public final void reportLogin(long beginTime, WLANSDKManager.Result portalCode,
			String deviceInfo, String extra, String userName,
			PortalBase.LoginType loginType, String portalUrl, int statusCode,
			boolean encode) {
		if (store == null) {
			return;
		}

		try {
			// Data file is not uploaded too long, discard
			if (LocalStore.isOlderThan(Crypto
					.decode(Constants.LOGIN_FILE_PREFIX),
					SdkConfig.dayIntervalMs)) {
				LocalStore.delete(Crypto
						.decode(Constants.LOGIN_FILE_PREFIX));
			}

			// Read the current report counter
			int n = LocalStore.getInt("loginNo", 1);

			// Get statistics
			JSONObject extendInfo = new JSONObject();
			extendInfo.put("",
					SdkEngine.getInstance().getSessionId());
			extendInfo.put("", extra);

			JSONObject object = new JSONObject();
			object.put(Crypto.decode(new byte[]{}),
					ResultType.LoginResult);
			object.put(Crypto.decode(new byte[]{}),
					extendInfo.toString());
			object.put(Crypto.decode(new byte[]{}), portalCode);
			object.put(Crypto.decode(new byte[]{}),
					beginTime);
			object.put(Crypto.decode(new byte[]{}), deviceInfo);
			object.put(Crypto.decode(new byte[]{}), userName);
			object.put(Crypto.decode(new byte[]{}),
					statusCode);
			object.put(Crypto.decode(new byte[]{}), portalUrl);
			object.put(Crypto.decode(new byte[]{}),
					loginType);
			object.put(Crypto.decode(new byte[]{}), 0L);
			object.put(Crypto.decode(new byte[]{}), 0L);
			object.put(Crypto.decode(new byte[]{}),
					encode);
			object.put(Crypto.decode(new byte[]{}),
					"1.26.4");

			// The serialized request body, not the raw object, is what gets stored and later sent
			// as the upload text.
			String requestBody = RequestBuilder.getInstance()
					.saveGenericResult(object, Crypto.decode(new byte[]{}));

			LocalStore.writeBytes(
					Crypto.decode(Constants.LOGIN_FILE_PREFIX),
					requestBody.getBytes(), true);

			// Increment counter
			store.putInt("loginNo", n + 1);
		} catch (Throwable exp) {
		}

	}

	/**
	 * Same flow as reportLogin, but the record carries session times, duration and traffic and
	 * uses its own file and counter.
	 */
	public final void reportLogout(long beginTime, WLANSDKManager.Result portalCode, long endTime,
			long seconds, long traffic) {
		if (store == null) {
			return;
		}

		try {
			// Data file is not uploaded too long, discard
			if (LocalStore.isOlderThan(Crypto
					.decode(Constants.LOGOUT_FILE_PREFIX),
					SdkConfig.dayIntervalMs)) {
				LocalStore.delete(Crypto
						.decode(Constants.LOGOUT_FILE_PREFIX));
			}

			// Read the current report counter
			int n = LocalStore.getInt("logoutNo", 1);

			// Get statistics
			JSONObject object = new JSONObject();
			object.put(Crypto.decode(new byte[]{}),
					ResultType.LogoutResult);
			object.put(Crypto.decode(new byte[]{}),
					beginTime);
			object.put(Crypto.decode(new byte[]{}), endTime);
			object.put(Crypto.decode(new byte[]{}), portalCode);
			object.put(Crypto.decode(new byte[]{}),
					seconds);
			object.put(Crypto.decode(new byte[]{}), traffic);
			object.put(Crypto.decode(new byte[]{}),
					"1.26.4");

			String requestBody = RequestBuilder.getInstance()
					.saveGenericResult(object, Crypto.decode(new byte[]{}));

			LocalStore.writeBytes(
					Crypto.decode(Constants.LOGOUT_FILE_PREFIX),
					requestBody.getBytes(), true);

			// Increment counter
			store.putInt("logoutNo", n + 1);
		} catch (Throwable exp) {
		}
	}

	/**
	 * Records an access point failure under fixed Constants keys; unlike the other reports it
	 * keeps no counter.
	 */
	public final void reportApError(String networkName, String apRealMac,
			String apBssid, WLANSDKManager.Result portalCode) {
		if (store == null) {
			return;
		}

		try {
			// Data file is not uploaded too long, discard
			if (LocalStore.isOlderThan(Crypto
					.decode(Constants.AP_ERROR_FILE_PREFIX),
					SdkConfig.dayIntervalMs)) {
				LocalStore.delete(Crypto
						.decode(Constants.AP_ERROR_FILE_PREFIX));
			}

			// Get statistics
			JSONObject object = new JSONObject();
			object.put(Constants.KEY_SSID, networkName);
			object.put(Constants.KEY_AP_MAC, apRealMac);
			object.put(Constants.KEY_BSSID, apBssid);
			object.put(Constants.KEY_RESULT, portalCode);
			object.put(Crypto.decode(new byte[]{}),
					"1.26.4");

			String requestBody = RequestBuilder.getInstance()
					.saveGenericResult(object, Crypto.decode(new byte[]{}));

			LocalStore.writeBytes(
					Crypto.decode(Constants.AP_ERROR_FILE_PREFIX),
					requestBody.getBytes(), true);
		} catch (Throwable exp) {
		}
	}

	/**
	 * The encode flag picks the target file: true writes under the generic prefix, false under the
	 * generic-error prefix. Both kinds are later uploaded as GenericResult.
	 */
	public final void reportGeneric(long beginTime, WLANSDKManager.Result portalCode,
			String cw, String userName, String apMac, int statusCode,
			boolean encode) {
		if (store == null) {
			return;
		}

		try {
			String tag = encode ? Crypto
					.decode(Constants.GENERIC_FILE_PREFIX) : Crypto
					.decode(Constants.GENERIC_ERROR_FILE_PREFIX);

			// Data file is not uploaded too long, discard
			if (LocalStore.isOlderThan(tag, SdkConfig.dayIntervalMs)) {
				LocalStore.delete(tag);
			}

			// Read the current report counter
			int n = LocalStore.getInt("genericNo", 1);

			// Get statistics
			JSONObject object = new JSONObject();
			// Device details are added first, and the report fields follow in the same object.
			DeviceUtils.putDeviceInfo(object);
			object.put(Crypto.decode(new byte[]{}),
					ResultType.GenericResult);
			object.put(Crypto.decode(new byte[]{}),
					beginTime);
			object.put(Crypto.decode(new byte[]{}), cw);
			object.put(Crypto.decode(new byte[]{}), portalCode);
			object.put(Crypto.decode(new byte[]{}),
					"1.26.4");
			object.put(Crypto.decode(new byte[]{}), userName);
			object.put(Crypto.decode(new byte[]{}), apMac);
			object.put(Crypto.decode(new byte[]{}),
					statusCode);
			// A signature derived from userName and apMac is included alongside them.
			object.put(Crypto.decode(new byte[]{}),
					PortalBase.getInstance().buildSignature(userName,
							apMac));
			object.put(Crypto.decode(new byte[]{}), DeviceInfo
					.getInstance().getDeviceToken());
			object.put(Crypto.decode(new byte[]{}),
					SdkEngine.getInstance().getClientVersion());

			String requestBody = RequestBuilder.getInstance()
					.saveGenericResult(object, Crypto.decode(new byte[]{}));

			LocalStore.writeBytes(tag, requestBody.getBytes(), true);

			// Increment counter
			store.putInt("genericNo", n + 1);
		} catch (Throwable exp) {
		}
	}

	/**
	 * Walks the app's private file list and sends each report file that survives expiry and mode
	 * filters, deleting it only when sendLog returns Success. Failed sends stay on disk for a
	 * later run. An exception on one file skips only that file.
	 */
	void uploadPendingFiles(boolean onlySendGeneric) {
		// Get file list
		String[] fileArray = context.fileList();

		// Starts true so the enable flag is read lazily from DeviceInfo on the first eligible
		// file. Once a read returns enabled, it is not read again during this pass.
		boolean disableLoginReport = true;

		for (String fileName : fileArray) {
			try {
				if (fileName.startsWith(Crypto
						.decode(Constants.LOGIN_FILE_PREFIX))
						|| fileName
						.startsWith(Crypto
								.decode(Constants.LOGOUT_FILE_PREFIX))
								|| fileName
								.startsWith(Crypto
										.decode(Constants.GENERIC_FILE_PREFIX))
										|| fileName
										.startsWith(Crypto
												.decode(Constants.GENERIC_ERROR_FILE_PREFIX))
												|| fileName
												.startsWith(Crypto
														.decode(Constants.AP_ERROR_FILE_PREFIX))) {
					// File is not uploaded too long, discard
					if (store != null
							&& LocalStore.isOlderThan(fileName,
									SdkConfig.dayIntervalMs)) {
						// Expired files are removed without being sent.
						LocalStore.delete(fileName);
						continue;
					}

					// In generic-only mode, skip everything except generic and AP error files
					if (onlySendGeneric && !isGenericOrErrorFile(fileName)) {
						continue;
					}

					if (disableLoginReport) {
						if (onlySendGeneric) {
							disableLoginReport = !DeviceInfo.getInstance()
									.isGenericReportEnabled();
						} else {
							disableLoginReport = !DeviceInfo.getInstance()
									.isLoginReportEnabled();
						}
					}

					// Reporting is switched off, stop processing
					if (disableLoginReport) {
						// Returning here leaves this and all remaining files untouched until a
						// later run.
						return;
					}

					// Upload report data files
					byte[] data = LocalStore.readBytes(fileName);

					// Determine the report type
					ResultType mode = null;
					// Prefixes are tested in a fixed order, login first, so the first match
					// decides the type.
					if (fileName.startsWith(Crypto
							.decode(Constants.LOGIN_FILE_PREFIX))) {
						mode = ResultType.LoginResult;
					} else if (fileName
							.startsWith(Crypto
									.decode(Constants.LOGOUT_FILE_PREFIX))) {
						mode = ResultType.LogoutResult;
					} else if (fileName
							.startsWith(Crypto
									.decode(Constants.GENERIC_FILE_PREFIX))
									|| fileName
									.startsWith(Crypto
											.decode(Constants.GENERIC_ERROR_FILE_PREFIX))) {
						mode = ResultType.GenericResult;
					} else if (fileName
							.startsWith(Crypto.decode(Constants.AP_ERROR_FILE_PREFIX))) {
						mode = ResultType.ApErrorResult;
					}

					if (ServerApi.getInstance().sendLog(
							new String(data), mode) == WLANSDKManager.Result.Success) {
						LocalStore.delete(fileName);
					}
				}
			} catch (Throwable exp) {
			}
		}
	}

	/**
	 * Matches only the generic and AP-error prefixes, so in generic-only mode files under the
	 * generic-error prefix are skipped as well.
	 */
	private static boolean isGenericOrErrorFile(String fileName) {
		return (fileName.startsWith(Crypto.decode(Constants.GENERIC_FILE_PREFIX)) || 
				fileName.startsWith(Crypto.decode(Constants.AP_ERROR_FILE_PREFIX)));
	}
}
