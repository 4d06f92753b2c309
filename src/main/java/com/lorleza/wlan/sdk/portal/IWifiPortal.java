/*
 * Authenticates against a portal at a fixed host and port by detecting the portal and then
 * building signed query URLs for a token request and a user-auth step. Each step puts its
 * parameters in a sorted TreeMap, adds a signature from signParams, and serializes the map into
 * portalUrl. JSON replies are turned into an AuthStatus by parseErrno and errnoToState. The single
 * lazily created instance keeps portalUrl, token and state between calls, so getPortalInfo reports
 * whatever URL the last step built.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IWifiPortal extends PortalBase implements PortalBase.PortalCallback {
	private static final String EMPTY = "";

	private static final int PORTAL_PORT = 2046;
	private static final String PORTAL_HOST = "http://172.16.0.1";
	private static final String PORTAL_SSID = "WLANPORTAL-iWifi";
	private static final String QUERY_PREFIX = "/?";
	
	private static IWifiPortal instance = null;

	public static IWifiPortal getInstance() {
		if (instance == null) {
			synchronized (IWifiPortal.class) {
				if (instance == null) {
					instance = new IWifiPortal();
				}
			}
		}
		return instance;
	}

	private static String appKey = EMPTY;
	private static String appSecret = EMPTY;
	
	private String portalUrl = null;
	private String token = null;
	/**
	 * Computed once, when the instance is built: the device id and client version joined by an
	 * underscore. It is sent as allowInfo in the user.auth request.
	 */
	private String allowInfo = SdkEngine.getDeviceId() + "_" + SdkEngine.getInstance().getClientVersion();
	
	/**
	 * Starts as Failed and is overwritten only by checkResponse.
	 */
	private AuthStatus state = AuthStatus.Failed;
	
	private Pattern tokenPattern = null;
	
	private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.4; en-us;) AppleWebKit/520 (KHTML, like Gecko) Version/5.0 Mobile Safari/520";

	private IWifiPortal() {
		tokenPattern = Pattern.compile(EMPTY);
	}
	
	@Override
	public final Result logout() {
		return Result.Success;
	}

	/**
	 * Serializes portalUrl under the key "portalUrl". Before requestToken has stored a URL, the
	 * value is null. Any exception gives an empty string.
	 */
	@Override
	public final String getPortalInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("portalUrl", portalUrl);
		
		String portalInfo = EMPTY;
		try {
			portalInfo = buildQuery(info, true);
		} catch (Throwable e) {
			portalInfo = EMPTY;
		}
		return portalInfo;
	}

	@Override
	public final Result login(String username, String password, LoginType loginType) {
		try {
			final AuthResponse resp = detectPortal(DETECT_URL, userAgent, DETECT_KEYWORD, false);

			// A detect response that needs no login means the device already has access.
			if (!resp.needsLogin) {
				return Result.AlreadyLogin;
			}
			// The boolean that requestToken returns is ignored. Once it has stored its URL,
			// control reaches the Failed return below.
			requestToken(resp.content);
		} catch (SocketTimeoutException ste) {
			return Result.PortalTimeout;
		} catch (Throwable e) {
		}
		return Result.Failed;
	}

	@Override
	public final Result login(String username, String password) {
		return Result.Failed;
	}

	@Override
	public final Result logout(String portalInfo) {
		return requestLogout(portalInfo);
	}
	
	@Override
	public final boolean supportsAutoLogin() {
		return false;
	}
	
	private AuthStatus getState() {
		return state;
	}

	/**
	 * Returns 999 when the text is not JSON, has no integer errno, or fails to parse. errnoToState
	 * maps 999 to Failed.
	 */
	private static int parseErrno(String str) {
		int errno = 999;
		try {
			if (DeviceUtils.isJson(str)) {
				JSONObject json = DeviceUtils.parseJson(str);
				errno = json.getInt("errno");
			}
		} catch (Throwable e) {
		}
		return errno;
	}
	
	/**
	 * The mapping is 0 to Success, 102 to InvalidIp and 103 to AuthenTimeout. 101 and every other
	 * number map to Failed, so errno 102 gives InvalidIp and 999 gives Failed.
	 */
	private static AuthStatus errnoToState(int errno) {
		AuthStatus state = AuthStatus.Failed;
		switch (errno) {
			case 0:
				state = AuthStatus.Success;
				break;
			case 103:
				state = AuthStatus.AuthenTimeout;
				break;
			case 101:
				state = AuthStatus.Failed;
				break;
			case 102:
				state = AuthStatus.InvalidIp;
				break;
			default:
				state = AuthStatus.Failed;
				break;
		}
		return state;
	}

	/**
	 * Acts only when tokenPattern finds a match in the detect response. A TreeMap keeps the keys
	 * sorted, so the signed string and the final query list the parameters in the same order.
	 */
	private boolean requestToken(String rspText) {
		try {
			if (tokenPattern.matcher(rspText).find()) {
				
				Map<String, String> params = new TreeMap<String, String>();
				params.put("method", "token.get");
				params.put("appKey", appKey);
				params.put(EMPTY, "1.0");
				params.put("format", "json");
				// The signature is computed before "sign" is put in the map, so it covers every
				// other parameter but not itself.
				params.put("sign", signParams(params));
				
				String preparedParams = buildQuery(params, true);

				// The result has the form host:port/?query, which getPortalInfo later exposes.
				portalUrl = PORTAL_HOST + ":" + PORTAL_PORT + QUERY_PREFIX + preparedParams;
			}
		} catch (Throwable throwable) {
		}
		return false;
	}

	/**
	 * Serializes the sorted parameters with buildQuery, appends appSecret, digests the result with
	 * IWIFI_SIGN_DIGEST and upper-cases it. Both callers rely on this exact order.
	 */
	private static String signParams(Map<String, String> params) throws UnsupportedEncodingException {
		String signStr = buildQuery(params, true) + appSecret;
		String result = Crypto.digest(signStr, Constants.IWIFI_SIGN_DIGEST).toUpperCase();
		return result;
	}
	
	/**
	 * Continues only when the reply's errno maps to Success. If the token field is missing,
	 * getString throws, the exception is swallowed and the method returns false.
	 */
	private boolean prepareUserAuth(String rspText) {
		try {
			final AuthStatus state = errnoToState(parseErrno(rspText));
			if (state == AuthStatus.Success) {
				JSONObject obj = DeviceUtils.parseJson(rspText);
				token = obj.getString("token");

				Map<String, String> params = new TreeMap<String, String>();
				params.put("method", "user.auth");
				params.put("token", token);
				params.put("allowInfo", allowInfo);
				params.put(EMPTY, "1.0");
				params.put("format", "json");
				params.put("sign", signParams(params));
				
				String preparedParams = buildQuery(params, true);
				
				portalUrl = PORTAL_HOST + ":" + PORTAL_PORT + QUERY_PREFIX + preparedParams;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	private boolean checkResponse(String rspText) {
		try {
			// The mapped status is stored in the instance field, so it stays visible after this
			// method returns.
			this.state = errnoToState(parseErrno(rspText));
			if (this.state == AuthStatus.Success) {
				return true;
			}
			JSONObject json = DeviceUtils.parseJson(rspText);
			json.getString("subErrorCode");
		} catch (Throwable e) {
		}
		return false;
	}
}
