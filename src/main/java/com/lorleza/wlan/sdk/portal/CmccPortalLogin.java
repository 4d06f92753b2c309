/*
 * Logs a device into a captive portal whose pages carry "cmcccs|..." status markers, and logs it
 * out again. login probes PortalBase.probeUrl and returns AlreadyLogin when an online marker
 * appears in a 200 reply. Otherwise it takes the form named loginform, adds the credentials, posts
 * it to the form's action URL and reads the numeric login_res code. The single shared instance
 * keeps actionUrl, formParams, cookies and responseBody between calls: a successful login refills
 * them from the reply page, getPortalInfo serialises them, and logout posts that saved form back
 * and reads the offline_res code.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CmccPortalLogin extends PortalBase implements PortalBase.PortalCallback {
	private static final String TAG = "WLANSDK";
	/**
	 * Only instance, created lazily by getInstance, so every field below is shared by all callers.
	 */
	private static volatile CmccPortalLogin instance = null;
	private boolean loggedIn;
	private String actionUrl = null;
	private String formParams = null;
	private String userName = "";
	private String password = "";
	private String extra = "";
	private String responseBody = "";

	private static String userAgent = Constants.USER_AGENT;
	/**
	 * Group 1 is the action URL and group 2 the form body; the DOTALL flag set in the constructor
	 * lets a form that spans several lines still match.
	 */
	private static final String FORM_PATTERN = "<form.*?name=\"loginform\".*?action=\"(.*?)\".*?>(.*?)</form>";
	private static final String INPUT_PATTERN = "<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>";
	/**
	 * Group 1 is the text between the pipes after login_res: "cmcccs|login_res|0|" yields "0",
	 * which parseCode turns into 0.
	 */
	private static final String LOGIN_RES_PATTERN = "cmcccs\\|login_res\\|(.*?)\\|";
	private static final String OFFLINE_RES_PATTERN = "cmcccs\\|offline_res\\|(.*?)\\|";
	private static final String RESULT_PATTERN = "cmcccs\\|(login|offline|applypwd_res)";

	private Pattern resultPattern = null;
	private Pattern formPattern = null;
	private Pattern inputPattern = null;
	private Pattern loginResPattern = null;
	private Pattern offlineResPattern = null;
	private String cookies = "";

	private CmccPortalLogin() {
		try {
			// CASE_INSENSITIVE makes the marker checks ignore letter case, so "CMCCCS|Login" also
			// matches.
			resultPattern = Pattern.compile(RESULT_PATTERN, Pattern.CASE_INSENSITIVE);
			formPattern = Pattern.compile(FORM_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			inputPattern = Pattern.compile(INPUT_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			loginResPattern = Pattern.compile(LOGIN_RES_PATTERN, Pattern.CASE_INSENSITIVE);
			offlineResPattern = Pattern.compile(OFFLINE_RES_PATTERN, Pattern.CASE_INSENSITIVE);
			userAgent = getUserAgent(1);
		} catch (Throwable ex) {
		}
	}

	/**
	 * Returns -1 for null or non-numeric input: "0" gives 0, while "ok" or null give -1, so only a
	 * literal zero counts as success in login and logout.
	 */
	private static int parseCode(String codeStr) {
		int code = -1;
		try {
			if (codeStr != null) {
				code = Integer.parseInt(codeStr);
			}
		} catch (NumberFormatException ex) {
		}
		return code;
	}

	public static CmccPortalLogin getInstance() {
		if (instance == null) {
			synchronized (CmccPortalLogin.class) {
				if (instance == null) {
					instance = new CmccPortalLogin();
				}
			}
		}
		return instance;
	}

	/**
	 * Fills the loginform found in the probe page and stores its action URL and encoded body in
	 * actionUrl and formParams. Returns false, leaving both untouched, when no such form exists.
	 */
	private boolean submitLoginForm(String content) throws UnsupportedEncodingException, JSONException {
		Matcher form = formPattern.matcher(content);
		if (form.find()) {
			actionUrl = form.group(1);
			JSONObject joForm = parseForm(content, "loginform");
			JSONObject params = joForm.getJSONObject("Params");
			// Fields already parsed by parseForm are kept; these puts add or replace the
			// credentials and the fixed client fields.
			params.put("USER", userName);
			params.put("PWD", password);
			params.put("pwdtype", "1");
			params.put("authen", "1");
			params.put("clienttype", "UE,Android,1.0");
			formParams = buildQuery(DeviceUtils.jsonToMap(params), true);
		} else
			return false;
		return true;
	}

	/**
	 * Rebuilds actionUrl and formParams from the plain input name/value pairs of a page's
	 * loginform, adding no credentials; login runs it on the success page so logout can post that
	 * form back. A repeated input name keeps its last value.
	 */
	private boolean parseLoginForm(String content) throws UnsupportedEncodingException {
		Matcher form = formPattern.matcher(content);
		if (form.find()) {
			actionUrl = form.group(1);
			Map<String, String> params = new HashMap<String, String>();
			Matcher input = inputPattern.matcher(form.group(2));
			while (input.find()) {
				params.put(input.group(1), input.group(2));
			}
			formParams = buildQuery(params, true);
		} else
			return false;
		return true;
	}

	@Override
	public final Result login(String username, String password) {
		return Result.Failed;
	}

	/**
	 * Runs the whole login. The two-argument overload above always returns Failed, so callers must
	 * use this one.
	 */
	@Override
	public final Result login(String username, String password, LoginType loginType) {
		userName = username;
		this.password = password;
		try {
			AuthResponse result = request(PortalBase.probeUrl, Constants.METHOD_GET, userAgent, true);
			int status = result.getStatusCode();
			String content = result.getBody();
			// Online markers are checked only on a 200 reply; any other status goes straight to
			// form detection.
			if (status == HttpURLConnection.HTTP_OK) {
				for (String string : PortalBase.onlineMarkers) {
					if (content.contains(string)) {
						return Result.AlreadyLogin;
					}
				}
			}

			// Cookies from the probe reply are sent with the login post and kept for getPortalInfo
			// and logout.
			cookies = readCookies(result.getConnection());
			// A page with no cmcccs login, offline or applypwd_res marker is not handled and ends
			// in PortalLoginFailed.
			if (resultPattern.matcher(content).find())
				if (submitLoginForm(content)) {
					// Captured before parseLoginForm can replace actionUrl, so the report names
					// the URL that was actually posted to.
					String postUrl = actionUrl;
					Map<String, String> head = new HashMap<String, String>();
					head.put("Content-Type", "application/x-www-form-urlencoded");
					if (cookies != null && cookies.length() > 0) {
						head.put("Cookie", cookies);
					}
					result = request(actionUrl, Constants.METHOD_POST, formParams, userAgent, head, true);
					content = result.getBody();
					Matcher res = loginResPattern.matcher(content);
					// A reply with no login_res marker falls through to PortalLoginFailed; any
					// non-zero code, including -1 from an unparsable one, is AccountError.
					if (res.find()) {
						int code = parseCode(res.group(1));
						if (code == 0) {
							parseLoginForm(content);
							// getPortalInfo saves this page as actionBody so that a later logout
							// can recover the form.
							responseBody = content;
							ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.Success, DeviceInfo.getInstance().getDeviceId(), extra, userName, loginType,
									postUrl, code, false);
							return Result.Success;
						} else {
							ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.AccountError, DeviceInfo.getInstance().getDeviceId(), extra, userName, loginType,
									postUrl, code, false);
							return Result.AccountError;
						}
					}
				}
		} catch (SocketTimeoutException ste) {
			// Timeouts get their own result; every other exception is swallowed and yields
			// PortalLoginFailed.
			return Result.PortalTimeout;
		} catch (Throwable t) {
		}
		return Result.PortalLoginFailed;

	}

	@Override
	public final Result logout() {
		try {
			// The form always comes from the saved page. Saved cookies win over this.cookies, but
			// a non-empty actionUrl already in memory wins over the saved one.
			Map<String, String> previousSessionDetails = getSessionStore().loadSession(DeviceInfo.getInstance().getCurrentSsid(), DeviceInfo.getInstance().getCurrentBssid());
			String responseBody = (previousSessionDetails.containsKey("actionBody")) ? previousSessionDetails.get("actionBody") : "";
			Matcher form = formPattern.matcher(responseBody);
			// If the saved page has no loginform, formParams from an earlier call on this instance
			// is reused; with none at all, no request is sent.
			if (form.find()) {
				actionUrl = form.group(1);
				Map<String, String> params = new HashMap<String, String>();
				Matcher input = inputPattern.matcher(form.group(2));
				while (input.find()) {
					params.put(input.group(1), input.group(2));
				}
				formParams = buildQuery(params, true);
			}
			Map<String, String> head = new HashMap<String, String>();
			head.put("Content-Type", "application/x-www-form-urlencoded");
			String cookies = (previousSessionDetails.containsKey("cookies")) ? previousSessionDetails.get("cookies") : this.cookies;
			head.put("Cookie", cookies);

			actionUrl = (DeviceUtils.isNotEmpty(actionUrl)) ? actionUrl : (previousSessionDetails.containsKey("actionUrl")) ? previousSessionDetails.get("actionUrl") : "";
			if (actionUrl != null && formParams != null) {
				AuthResponse result = request(actionUrl, Constants.METHOD_POST, formParams, userAgent, head, true);
				String content = result.getBody();
				Matcher res = offlineResPattern.matcher(content);
				if (res.find()) {
					int code = parseCode(res.group(1));
					// Success only when the offline_res code parses to 0; every other outcome,
					// including exceptions, returns Failed.
					if (code == 0)
						return Result.Success;
				}
			}
		} catch (Throwable ex) {
		}
		return Result.Failed;

	}

	@Override
	public final Result logout(String portalInfo) {
		// Hands the string produced by getPortalInfo to the base class's requestLogout.
		return requestLogout(portalInfo);
	}

	@Override
	public final String getPortalInfo() {
		// Encodes the page, action URL and cookies as one query string, under the keys that logout
		// reads back; returns "" if encoding throws.
		Map<String, String> sessionDetails = new HashMap<String, String>();
		sessionDetails.put("actionBody", responseBody);
		sessionDetails.put("actionUrl", actionUrl);
		sessionDetails.put("cookies", cookies);
		String sessionInfo = "";
		try {
			sessionInfo = buildQuery(sessionDetails, true);
		} catch (Throwable ex) {
			sessionInfo = "";
		}
		return sessionInfo;
	}

	@Override
	public final boolean supportsAutoLogin() {
		return false;
	}
}
