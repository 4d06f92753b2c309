/*
 * Logs in to a portal by detecting it, fetching a server timestamp, and posting the device MAC,
 * that timestamp and a salted digest token. prepareLogin first checks a regex match on the detect
 * response. It then calls fetchTimestamp, which also overwrites portalUrl, stores the form body in
 * queryParams and resets portalUrl before login posts. Replies carry a JSON "code" field that
 * parseCode and toState turn into the stored state. The single lazily created instance carries
 * userMac, timestamp, portalUrl and queryParams between these steps.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LafeiPortal extends PortalBase implements PortalBase.PortalCallback {
	private static final String EMPTY = "";
	private static final String TAG = "WLANSDK";
	private static final String SIGN_SALT = "lafei-wifi";
	
	private static final String EMPTY_A = "";
	private static final String EMPTY_B = "";
	
	private static final String ONE_LOGIN_PATH   = "/oneLogin.php";
	private static final String OFFLINE_PATH     = "/offline.php";
	private static final String DREAM_TIME_PATH  = "/dreamTime.php";

	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile LafeiPortal instance = null;

	public static LafeiPortal getInstance() {
		if (instance == null) {
			synchronized (LafeiPortal.class) {
				if (instance == null) {
					instance = new LafeiPortal();
				}
			}
		}
		return instance;
	}

	private String userMac = EMPTY_A;
	private String timestamp = EMPTY_B;
	
	private String portalUrl = null;
	private String queryParams = null;
	
	private Pattern pattern = null;
	private AuthStatus state = AuthStatus.Failed;

	/**
	 * If compiling the pattern fails, pattern stays null. prepareLogin then throws on
	 * pattern.matcher, catches the exception and returns false.
	 */
	private LafeiPortal() {
		try {
			pattern = Pattern.compile(EMPTY_A, Pattern.CASE_INSENSITIVE);
		} catch (Throwable e) {
		}
	}

	@Override
	public final Result logout() {
		try {
			portalUrl = EMPTY;
			// Reports Success only if the GET reply's code maps to Success in checkLoginResult.
			boolean success = checkLoginResult(request(portalUrl, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody());
			if (success) {
				return Result.Success;
			}
		} catch (Throwable e) {
		}
		return Result.Failed;
	}

	/**
	 * Gives Success when the code equals EMPTY_A or "1". Anything else, including the "failed"
	 * default from parseCode, gives Failed.
	 */
	private static AuthStatus toState(String state) {
		if (state.equals(EMPTY_A) || state.equals("1")) {
			return AuthStatus.Success;
		} else {
			return AuthStatus.Failed;
		}
	}
	
	@Override
	public final String getPortalInfo() {
		return null;
	}
	
	@Override
	public final Result login(String username, String password, LoginType loginType) {
		try {
			// The detect URL is the server's default URL, a slash, and Constants.DETECT_PATH.
			AuthResponse authResponse = detectPortal(ServerApi.getInstance().getDefaultServerUrl() + "/" + Constants.DETECT_PATH, Constants.USER_AGENT, ServerApi.DETECT_KEYWORD);
			if (!authResponse.needsLogin) {
				return Result.AlreadyLogin;
			}
			// A failed preparation returns Failed, while a rejected POST below returns
			// PortalLoginFailed.
			if (!prepareLogin(authResponse.content)) {
				return Result.Failed;
			}
			// POSTs the signed usermac, timestamp and token body prepared by prepareLogin.
			boolean success = checkLoginResult(request(portalUrl, Constants.HTTP_POST, queryParams, Constants.USER_AGENT, false).getBody());
			if (success) {
				return Result.Success;
			}
		} catch (SocketTimeoutException ste) {
			return Result.PortalTimeout;
		} catch (Throwable throwable) {
		}
		return Result.PortalLoginFailed;
	}

	@Override
	public final Result login(String username, String password) {
		return null;
	}

	@Override
	public final Result logout(String portalInfo) {
		return requestLogout(portalInfo);
	}

	/**
	 * Falls back to "failed" when the text is not JSON, has no "code" key, or cannot be parsed.
	 */
	private static String parseCode(String str) {
		String code = "failed";
		try {
			if (DeviceUtils.isJson(str)) {
				JSONObject json = DeviceUtils.parseJson(str);
				if (json.has("code")) {
					code = json.getString("code");
				}
			}
		} catch (Throwable e) {
		}
		return code;
	}
	
	private boolean checkLoginResult(String resp) {
		try {
			String code = parseCode(resp);
			this.state = toState(code);
			if (this.state == AuthStatus.Success) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Digests the key, then the value, then the fixed salt, and lower-cases the result. A MAC "aa"
	 * and timestamp "123" digest the string "aa123lafei-wifi".
	 */
	private static String signToken(String key, String value) {
		return Crypto.digest(key+value+SIGN_SALT, Constants.SIGN_DIGEST).toLowerCase();
	}
	
	private static String concat(String key, String value) {
		return key + value;
	}
	
	/**
	 * As a side effect, portalUrl is left pointing at the timestamp path, which is why
	 * prepareLogin resets it afterwards. The timestamp is returned only if the JSON reply has a
	 * "timestamp" key. Any exception gives EMPTY.
	 */
	private String fetchTimestamp(String url) {
		this.portalUrl = url + DREAM_TIME_PATH;
		String timestamp = EMPTY;
		try {
			String response = request(portalUrl, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody();
			if (DeviceUtils.isJson(response) ) {
				if (DeviceUtils.parseJson(response).has("timestamp")) {
					timestamp = DeviceUtils.parseJson(response).optString("timestamp");
				}
			}
		} catch (Throwable e) {
			return EMPTY;
		}
		return timestamp;
	}

	private boolean prepareLogin(String searchText) {
		try {
			boolean found = pattern.matcher(searchText).find();
			if (found) {
				boolean errOK = false;

				// The assignment also stores the fetched timestamp in the field that is signed
				// below. Login proceeds only when it differs from EMPTY_B.
				if (!(timestamp = fetchTimestamp(EMPTY_A)).equals(EMPTY_B)) {
					errOK = true;
				}
				if (errOK) {
					userMac = DeviceInfo.getInstance().getMacAddress();
					// TreeMap serializes the keys alphabetically, as timestamp, token and usermac.
					Map<String, String> params = new TreeMap<String, String>();
					params.put("usermac", userMac);
					params.put("timestamp", timestamp);
					params.put("token", signToken(userMac, timestamp));
	
					queryParams = buildQuery(params, true);
					portalUrl = EMPTY;
					return true;
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public final boolean supportsAutoLogin() {
		return false;
	}
}
