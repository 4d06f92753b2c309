/*
 * Logs into a portal that answers with tagged messages carrying LoginURL, LogoffURL, MessageType
 * and ResponseCode, and logs out again. login follows 301, 302 and 307 redirects from the probe
 * URL by hand and returns AlreadyLogin when an online marker is in a 200 page. Otherwise it builds
 * a post body from the LoginURL query and the qualified user name and posts it. On success
 * parseLogoffUrl overwrites loginUrl with the logoff address, so getPortalInfo and a later logout
 * both use it. The one shared instance holds loginUrl, postBody and cookies between these calls.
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

public class TelecomPortalLogin extends PortalBase implements PortalBase.PortalCallback {
	private static final String TAG = "WLANSDK";
	/**
	 * Lazily created shared instance, so the fields below are shared by all callers.
	 */
	private static TelecomPortalLogin instance = null;

	private String loginUrl = null;
	private String userName = "";
	private String password = "";
	private String postBody = null;

	private static String userAgent = Constants.USER_AGENT;
	/**
	 * The patterns are case-sensitive and lazy, so the first matching pair of each tag wins.
	 */
	private static final String LOGIN_URL_PATTERN = "<LoginURL>(.*?)</LoginURL>";
	private static final String LOGOFF_URL_PATTERN = "<LogoffURL>(.*?)</LogoffURL>";
	private static final String RESPONSE_CODE_PATTERN = "<ResponseCode>(.*?)</ResponseCode>";
	private static final String MESSAGE_TYPE_PATTERN = "<MessageType>(.*?)</MessageType>";
	private static final String LOGOFF_URL = "https://portal.wifi.189.cn/logoff";
	private static final String LOGIN_URL_TAG = "<LoginURL>";
	private static final String WISPR_LOGIN_URL = "https://portal.wifi.189.cn/wispr/login";

	private Pattern loginUrlPattern = null;
	private Pattern logoffUrlPattern = null;
	private Pattern responseCodePattern = null;
	private Pattern messageTypePattern = null;
	private String cookies = "";

	private TelecomPortalLogin() {
		loginUrlPattern = Pattern.compile(LOGIN_URL_PATTERN);
		logoffUrlPattern = Pattern.compile(LOGOFF_URL_PATTERN);
		responseCodePattern = Pattern.compile(RESPONSE_CODE_PATTERN);
		messageTypePattern = Pattern.compile(MESSAGE_TYPE_PATTERN);
		userAgent = getUserAgent(2);
	}

	public static TelecomPortalLogin getInstance() {
		if (instance == null) {
			synchronized (TelecomPortalLogin.class) {
				if (instance == null) {
					instance = new TelecomPortalLogin();
				}
			}
		}
		return instance;
	}

	/**
	 * Appends the fixed realm only when the name has no "@": "alice" gets the suffix, while
	 * "alice@x" stays as it is. A null username throws.
	 */
	private static String qualifyUsername(String username) {
		username = username.contains("@") ? username : username + "@wlan.sck.chntel.com";
		return username;
	}

	/**
	 * Builds postBody from fixed fields, the qualified user name, the password and only the pro
	 * query parameter of the first LoginURL. For example, "?pro=7&x=1" is first prefixed with
	 * WISPR_LOGIN_URL; loginUrl then becomes that base without the query, and the body carries
	 * pro=7 while x is dropped.
	 */
	private boolean parseLoginUrl(String content) throws UnsupportedEncodingException {
		Matcher respMatcher = loginUrlPattern.matcher(content);
		boolean result = false;
		if (respMatcher.find()) {
			Map<String, String> params = new HashMap<String, String>();
			loginUrl = respMatcher.group(1);
			if (loginUrl.startsWith("?")) {
				loginUrl = WISPR_LOGIN_URL + loginUrl;
			}
			if (loginUrl.indexOf("?") != -1) {
				String urlParams = loginUrl.substring(loginUrl.indexOf("?") + 1);
				loginUrl = loginUrl.substring(0, loginUrl.indexOf("?"));
				String[] paramsArray = urlParams.split("&");
				for (String param : paramsArray) {
					// A pair without exactly one "=", such as "a" or "a=b=c", is skipped.
					String[] keyValue = param.split("=");
					if (keyValue.length == 2) {
						String key = keyValue[0].trim();
						String value = keyValue[1].trim();
						if (key.equals("pro") && key.length() > 0) {
							params.put("pro", value);
						}
					}
				}
			}
			params.put("button", "Login");
			params.put("FNAME", "0");
			params.put("OriginatingServer", "http://www.akazam.com");
			params.put("UserName", TelecomPortalLogin.qualifyUsername(userName));
			params.put("Password", password);
			postBody = buildQuery(params, true);
			result = true;
		}
		return result;
	}

	private static String getHost() {
		return "wlan.sck.chntel.com";
	}

	/**
	 * Stores the first LogoffURL in loginUrl with any query removed, and replaces a value starting
	 * with "?" by LOGOFF_URL. When the tag is absent it returns false and leaves loginUrl
	 * unchanged.
	 */
	private boolean parseLogoffUrl(String content) {
		Matcher respMatcher = logoffUrlPattern.matcher(content);
		boolean result = false;
		if (respMatcher.find()) {
			result = true;
			loginUrl = respMatcher.group(1);
			if (loginUrl.startsWith("?")) {
				loginUrl = LOGOFF_URL;
			}
			if (loginUrl.indexOf("?") != -1) {
				loginUrl = loginUrl.substring(0, loginUrl.indexOf("?"));
			}
		}
		return result;
	}

	@Override
	public final Result login(String username, String password) {
		return Result.Failed;
	}

	@Override
	public final Result login(String username, String password, LoginType loginType) {
		userName = username;
		this.password = password;
		try {
			AuthResponse result = request(PortalBase.probeUrl, Constants.METHOD_GET, userAgent, false);
			int status = result.getStatusCode();
			// Follow redirects by hand until the portal page is reached
			while (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == 307) {
				// Each hop uses the Location header of the previous reply; the loop ends at the
				// first status that is not 301, 302 or 307.
				String location = result.getConnection().getHeaderField("Location");
				result = request(location, Constants.METHOD_GET, userAgent, false);
				status = result.getStatusCode();
			}
			String content = result.getBody();
			if (status == HttpURLConnection.HTTP_OK) {
				for (String string : PortalBase.onlineMarkers) {
					if (content.contains(string)) {
						return Result.AlreadyLogin;
					}
				}
			}

			// Cookies from the last redirect hop are sent with the login post and kept for logout.
			cookies = readCookies(result.getConnection());

			// Pages without a LoginURL tag are not handled and end in PortalLoginFailed.
			if (content.contains(LOGIN_URL_TAG))
				if (parseLoginUrl(content)) {
					Map<String, String> head = new HashMap<String, String>();
					if (cookies != null && cookies.length() > 0) {
						head.put("Cookie", cookies);
					}

					result = request(loginUrl, Constants.METHOD_POST, postBody, userAgent, head, true);
					content = result.getBody();
					Matcher respCode = responseCodePattern.matcher(content);
					Matcher respMsgType = messageTypePattern.matcher(content);
					// Both tags must be present, or the result is PortalLoginFailed.
					// Integer.valueOf throws on a non-numeric value, and the catch turns that into
					// PortalLoginFailed too.
					if (respCode.find() && respMsgType.find()) {
						int responseCode = Integer.valueOf(respCode.group(1));
						int messageType = Integer.valueOf(respMsgType.group(1));
						// Only these two MessageType/ResponseCode pairs count as success; any
						// other pair is AccountError.
						if ((messageType == 120 && responseCode == 50) || (messageType == 130 && responseCode == 150)) {
							// When the reply has a LogoffURL, loginUrl now holds it, and the
							// report records that value.
							parseLogoffUrl(content);
							ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.Success, DeviceInfo.getInstance().getDeviceId(), null, userName, loginType,
									loginUrl, responseCode, true);
							return Result.Success;
						} else {
							ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.AccountError, DeviceInfo.getInstance().getDeviceId(), null, userName, loginType,
									loginUrl, responseCode, true);
							return Result.AccountError;
						}
					}
				}
		} catch (SocketTimeoutException ste) {
			return Result.PortalTimeout;
		} catch (Throwable t) {
		}
		return Result.PortalLoginFailed;
	}

	@Override
	public final Result logout() {
		try {
			Map<String, String> previousSessionDetails = getSessionStore().loadSession(DeviceInfo.getInstance().getCurrentSsid(), DeviceInfo.getInstance().getCurrentBssid());
			// A non-empty loginUrl in memory, which is the logoff URL after a successful login,
			// wins over the saved actionUrl; saved cookies win over this.cookies.
			loginUrl = (DeviceUtils.isNotEmpty(loginUrl)) ? loginUrl : (previousSessionDetails.containsKey("actionUrl")) ? previousSessionDetails.get("actionUrl") : "";
			Map<String, String> head = new HashMap<String, String>();
			String cookies = (previousSessionDetails.containsKey("cookies")) ? previousSessionDetails.get("cookies") : this.cookies;
			head.put("Cookie", cookies);
			AuthResponse result = request(loginUrl, userAgent, head, false);

			String content = result.getBody();
			Matcher respCode = responseCodePattern.matcher(content);
			Matcher respMsgType = messageTypePattern.matcher(content);
			// Success uses the same two code pairs as login; missing tags, other pairs or any
			// exception give Failed.
			if (respCode.find() && respMsgType.find()) {
				int responseCode = Integer.valueOf(respCode.group(1));
				int messageType = Integer.valueOf(respMsgType.group(1));
				if ((messageType == 120 && responseCode == 50) || (messageType == 130 && responseCode == 150)) {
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
		// Serialises the qualified user name, the current loginUrl and the cookies under the keys
		// that logout reads; returns "" if encoding throws.
		Map<String, String> sessionDetails = new HashMap<String, String>();
		sessionDetails.put("username", TelecomPortalLogin.qualifyUsername(userName));
		sessionDetails.put("actionUrl", loginUrl);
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
		return true;
	}
}
