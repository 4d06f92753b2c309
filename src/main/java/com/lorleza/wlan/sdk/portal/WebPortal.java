/*
 * Logs in to a form-based portal by taking the form's host from the page that the detect request
 * redirects to. It posts the credentials to that host's login path and reads the JSON embedded in
 * the reply. parseLoginForm builds the login URL and body. parseResult maps the reply message to a
 * code and AuthStatus and, on success, rewrites loginUrl and requestBody into a logout request.
 * After a form is found, each login outcome is reported through ReportManager. getPortalInfo saves
 * the username, online id and host, and logout() prefers the session-store values for the current
 * SSID and BSSID.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.settings.Constants;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebPortal extends PortalBase implements PortalBase.PortalCallback {

	private static final String EMPTY = "";
	private static final String TAG = "WLANSDK";
	private static final String FORM_PATTERN = "<form.*?action=\"([a-zA-z]+://.*?):.*?/.*?\".*?>(.*?)</form>";
	/**
	 * Captures the text between 'result': and the first "})" that follows, which parseResult
	 * treats as JSON.
	 */
	private static final String RESULT_PATTERN = "'result':(.*?)\\}\\)";
		
	private static final String LOGIN_PATH  = "/login.do";
	private static final String LOGOUT_PATH = "/logout.do";
	
	private static volatile WebPortal instance = null;

	public static WebPortal getInstance() {
		if (instance == null) {
			synchronized (WebPortal.class) {
				if (instance == null) {
					instance = new WebPortal();
				}
			}
		}
		return instance;
	}

	private String loginUrl = null;
	private String requestBody = null;

	private String username = EMPTY;
	private String password = EMPTY;
	private String host = EMPTY;
	private String onlineId = EMPTY;

	private Pattern formPattern = null;
	private Pattern resultPattern = null;
	
	/**
	 * Starts at 999 and is overwritten by parseResult, then passed to reportLogin.
	 */
	private int code = 999;
	
	private AuthStatus state = AuthStatus.Failed;

	private WebPortal() {
		try {
			formPattern = Pattern.compile(FORM_PATTERN, Pattern.CASE_INSENSITIVE);
			resultPattern = Pattern.compile(RESULT_PATTERN, Pattern.CASE_INSENSITIVE);
		} catch (Throwable e) {
		}
	}

	/**
	 * Tests are tried in order and the first hit wins: three substring checks against constants
	 * give 3, 1 and 2, and only then does a case-insensitive exact "success" give 0. Otherwise, or
	 * when message is null and indexOf throws, the result is 999.
	 */
	private static int parseMessageCode(String message) {
		int code = 999;
		try {
			if (message.indexOf(EMPTY) >= 0) {
				code = 3;
			} else if (message.indexOf(EMPTY) >= 0) {
				code = 1;
			} else if (message.indexOf(EMPTY) >= 0) {
				code = 2;
			} else if (message.equalsIgnoreCase("success")) {
				code = 0;
			}
		} catch (Throwable e) {
		}
		return code;
	}
	
	/**
	 * Maps 0 to Success, 1 to InvalidIp, 2 to AuthenRefuse and 3 to PasswordError. Every other
	 * code, including 999, maps to Failed.
	 */
	private static AuthStatus codeToState(int code) {
		AuthStatus state = AuthStatus.Failed;
		switch (code) {
			case 0:
				state = AuthStatus.Success;
				break;
			case 1:
				state = AuthStatus.InvalidIp;
				break;
			case 2:
				state = AuthStatus.AuthenRefuse;
				break;
			case 3:
				state = AuthStatus.PasswordError;
				break;
			default:
				state = AuthStatus.Failed;
				break;
		}
		return state;
	}

	/**
	 * Reads the username and password that login stored in the fields beforehand. When no form
	 * matches, it returns false and leaves host, loginUrl and requestBody unchanged.
	 */
	private boolean parseLoginForm(String searchText) throws UnsupportedEncodingException {
		boolean success = true;
		Matcher formMatcher = formPattern.matcher(searchText);
		if (formMatcher.find()) {

			host = formMatcher.group(1);
			loginUrl = host + LOGIN_PATH;
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", password);
			params.put("userOpenAddress", EMPTY);
			params.put("localArea", EMPTY);
			String keyB = EMPTY;
			params.put(keyB, EMPTY);
			requestBody = buildQuery(params, true);
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * The code and state are updated even when the login is not a success. If the login succeeds
	 * but useronlineId is missing, getString throws and the method returns false, although state
	 * already holds Success.
	 */
	private boolean parseResult(String searchText) {
		boolean success = false;
		final Matcher resultMatcher = resultPattern.matcher(searchText);
		if (resultMatcher.find()) {
			String jsonText = resultMatcher.group(1);
			try {
				if (DeviceUtils.isJson(jsonText)) {
					JSONObject obj = DeviceUtils.parseJson(jsonText);
					code = parseMessageCode(obj.getString("message"));
					state = codeToState(code);
					
					if (state == AuthStatus.Success) {
						onlineId = obj.getString("useronlineId");
						// From here on, loginUrl and requestBody describe the logout request, not
						// the login.
						loginUrl = host + LOGOUT_PATH;
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("synLogout", EMPTY);
						params.put("useronline_id", onlineId);
						params.put("basname", EMPTY);
						params.put("wlanuserip", EMPTY);
						requestBody = buildQuery(params, true);
						success = true;
					}
				}
			} catch (Throwable e) {
			}
		}
		return success;
	}



	@Override
	public final Result login(String username, String password, LoginType loginType) {
		// Stored first because parseLoginForm reads these fields rather than taking parameters.
		this.username = username;
		this.password = password;

		try {
			AuthResponse response = detectPortal(DETECT_URL, Constants.USER_AGENT, DETECT_KEYWORD, true);
			if (!response.needsLogin) {
				return Result.AlreadyLogin;
			}
			String searchText = response.redirectContent;
			if (parseLoginForm(searchText)) {
				// Captured before parseResult replaces loginUrl with the logout URL, so the report
				// records the login URL.
				final String requestUrl = loginUrl;
				String loginResponse = request(loginUrl, Constants.HTTP_POST, requestBody, Constants.USER_AGENT, true).getBody();
				if (parseResult(loginResponse)) {
					ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.Success, DeviceInfo.getInstance().getNetworkInfo(), null, username, loginType, requestUrl, code, true);
					return Result.Success;
				} else {
					// Any outcome other than a parsed Success is reported and returned as
					// AccountError, with whatever code parseResult last stored.
					ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.AccountError, DeviceInfo.getInstance().getNetworkInfo(), null, username, loginType, requestUrl, code, true);
					return Result.AccountError;
				}
			}
		} catch (SocketTimeoutException ste) {
			return Result.PortalTimeout;
		} catch (Throwable throwable) {
		}
		// Reached when no form is found or a non-timeout exception occurs.
		return Result.PortalLoginFailed;
	}

	@Override
	public final Result login(String username, String password) {
		return Result.Failed;
	}

	@Override
	public final Result logout() {
		try {
			// If loadSession returns null, containsKey throws and the method returns Failed.
			HashMap<String, String> portalInfo = getSessionStore().loadSession(DeviceInfo.getInstance().getCurrentSsid(), DeviceInfo.getInstance().getCurrentBssid());
			// The in-memory host is kept when it is non-empty. Otherwise the stored "host" is
			// used, or EMPTY if there is none.
			host = (!DeviceUtils.isNotEmpty(host)) ? portalInfo.containsKey("host") ? portalInfo.get("host") : EMPTY : host;

			loginUrl = host + LOGOUT_PATH;

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("synLogout", EMPTY);
			// The stored userOnlineId takes precedence over the in-memory onlineId.
			postParams.put("useronline_id",	portalInfo.containsKey("userOnlineId")? portalInfo.get("userOnlineId") : onlineId);
			postParams.put("basname", EMPTY);
			postParams.put("wlanuserip", EMPTY);
			requestBody = buildQuery(postParams, true);
			
			HttpResponse response = request(loginUrl, Constants.HTTP_POST, requestBody, Constants.USER_AGENT, true);
			int statusCode = response.getStatusCode();

			// Success depends only on HTTP 200, and the reply body is not examined.
			if(statusCode == HttpURLConnection.HTTP_OK) {
				return Result.Success;
			}
		} catch (Throwable throwable) {
		}
		return Result.Failed;
	}

	@Override
	public final String getPortalInfo() {
		// These keys match what logout() later looks up: "host" and "userOnlineId". A
		// serialization error gives an empty string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("userOnlineId", onlineId);
		params.put("host", host);
		String wispInfo = EMPTY;
		try {
			wispInfo = buildQuery(params, true);
		} catch (Throwable e) {
		}
		return wispInfo;
	}
	
	@Override
	public final Result logout(String portalInfo) {
		return requestLogout(portalInfo);
	}
	
	@Override
	public final boolean supportsAutoLogin() {
		return false;
	}
}
