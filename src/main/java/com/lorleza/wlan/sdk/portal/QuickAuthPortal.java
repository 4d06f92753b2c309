/*
 * Logs a device into a captive portal. It probes CHECK_URL, extracts the portal's redirect target,
 * reads the user IP and access-controller address from its query, and sends a GET to the portal's
 * quickauth endpoint with an RSA-encrypted password built from the user id and the portal's system
 * time. One shared instance keeps this state in fields. login fills acName, acIp, userIp, baseUrl
 * and logoutUrl, and parseLoginResponse overwrites loginStatus, version and acIp from the JSON
 * reply. logout() rebuilds a disconnect URL from the session saved for the current SSID and BSSID,
 * falling back to those fields, and getPortalInfo serializes the same fields.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.settings.Constants;

import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class QuickAuthPortal extends PortalBase implements PortalBase.PortalCallback {
	

	private static final String EMPTY_STRING = "";

	private static final String LOG_TAG = "WLANSDK";


	/**
	 * Created on the first getInstance call and shared by every caller, so all instance fields
	 * below are process-wide state.
	 */
	private static QuickAuthPortal instance = null;

	private String baseUrl;
	private String acName;
	private String acIp;
	private String userIp;
	private String userId;
	private String version;
	private AuthStatus loginStatus;
	private String domainAuth;
	/**
	 * These key parts are passed as strings to Crypto.buildPublicKey and Crypto.buildPrivateKey in
	 * encryptPassword.
	 */
	private String modulus = "";
	private String publicExponent = "65537";
	private String privateExponent = "";


	private static final String QUICK_AUTH_PATH = "/quickauth.do";

	private static final String QUICK_AUTH_DISCONN_PATH = "/quickauthdisconn.do";

	private static final String SYS_TIME_PATH = "/getSysTime.do";

	/**
	 * After parseRedirect this holds the quickauth login URL, which login() then requests;
	 * logout() replaces it with the disconnect URL.
	 */
	private String logoutUrl = null;

	private final Pattern resultPattern;

    private final Pattern locationPattern;

	private static final String LOCATION_REGEX = "location\\.replace\\(\"(.*)\"\\)";

	private QuickAuthPortal() {
		logoutUrl = null;
		acName = EMPTY_STRING;
		acIp = EMPTY_STRING;
		userIp = EMPTY_STRING;
		userId = EMPTY_STRING;
		version = EMPTY_STRING;
		baseUrl = EMPTY_STRING;
		loginStatus = AuthStatus.Failed;
		domainAuth = "mengx";
		resultPattern = Pattern.compile(EMPTY_STRING);
		locationPattern = Pattern.compile(LOCATION_REGEX);
	}

	/**
	 * Returns the integer "code" field of a JSON body, or 999 when the body is not JSON, lacks the
	 * field or fails to parse. statusFromCode maps 999 to Failed.
	 */
	private static int parseCode(String responseBody) {
		int code = 999;
		try {
			if (DeviceUtils.isJson(responseBody)) {
				JSONObject o = DeviceUtils.parseJson(responseBody);
				if (o.has("code")) {
					code = o.getInt("code");
				}
			}
		} catch (Throwable e) {
		}
		return code;
	}

	public static QuickAuthPortal getInstance() {
		if (instance == null) {
			synchronized (QuickAuthPortal.class) {
				if (instance == null) {
					instance = new QuickAuthPortal();
				}
			}
		}
		return instance;
	}

	@Override
	public final boolean supportsAutoLogin() {
		return false;
	}

	private AuthStatus getLoginStatus() {
		return loginStatus;
	}

	/**
	 * Maps portal result codes 0 to 4, so 3 gives AuthenTimeout; any other value, including the
	 * 999 sentinel, gives Failed.
	 */
	private static AuthStatus statusFromCode(int code) {
		switch (code) {
		case 0:
			return AuthStatus.Success;
		case 1:
			return AuthStatus.Failed;
		case 2:
			return AuthStatus.AuthenDiffer;
		case 3:
			return AuthStatus.AuthenTimeout;
		case 4:
			return AuthStatus.AuthenRefuse;
		default:
			return AuthStatus.Failed;
		}
	}

	/**
	 * GETs the portal base URL plus /getSysTime.do and returns the JSON "time" field. A failed
	 * request or a non-JSON body yields an empty string, which encryptPassword embeds as is.
	 */
	private static String fetchSysTime(String url) {
		String sysTime = EMPTY_STRING;
		String path = url + SYS_TIME_PATH;
		try {
			AuthResponse res = request(path, Constants.HTTP_GET, Constants.USER_AGENT,
					false);
			String content = res.getBody();
			if (DeviceUtils.isJson(content)) {
				JSONObject o = DeviceUtils.parseJson(content);
				sysTime = o.optString("time");
			}
		} catch (Throwable e) {
		}
		return sysTime;
	}

	/**
	 * Pads the string's bytes, splits them into blocks of the modulus length in bytes (a 2048-bit
	 * modulus gives 256-byte blocks), decrypts each block and concatenates the text. Any exception
	 * discards the partial result and returns an empty string.
	 */
	private static String decryptRsa(String content,
			RSAPrivateKey privateKey) {
		String secretText = EMPTY_STRING;
		try {
			Cipher cipher = Cipher.getInstance(Crypto.decodeString(new byte[]{}));
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			int modBits = privateKey.getModulus().bitLength();
			byte[] contentBytes = content.getBytes();
			byte[] padded = DeviceUtils.padData(contentBytes, contentBytes.length);
			byte[] str = null;
			for (byte[] n : DeviceUtils.splitBytes(padded, modBits / 8)) {
				str = cipher.doFinal(n);
				secretText += new String(str);
			}

		} catch (Throwable e) {
			secretText = EMPTY_STRING;
		}
		return secretText;
	}

	/**
	 * Splits the text into chunks of keyLen minus 11, leaving room for padding in each RSA block;
	 * a 1024-bit key gives 128-byte blocks and 117-character chunks. Each block is hex-encoded and
	 * appended. Exceptions propagate to the caller.
	 */
	private static String encryptRsa(String content, RSAPublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		String result = EMPTY_STRING;
		Cipher cipher = Cipher.getInstance(Crypto.decodeString(new byte[]{}));
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		int keyLen = publicKey.getModulus().bitLength() / 8;
		for (String str : DeviceUtils.splitString(content, keyLen - 11)) {
			result += DeviceUtils.bytesToHex(cipher.doFinal(str.getBytes()));
		}
		return result;
	}

	private boolean parseRedirect(String html) {
		Matcher matcher = resultPattern.matcher(html);
		if (matcher.find()) {
			try {
				boolean hasParams = true;
				boolean hasLocalIp = false;
				boolean hasAcIp = false;
				boolean hasAcName = false;
				String key;
				String[] tmps;
				for (String p : matcher.group(3).split("&")) {
					tmps = p.split("=");
					// Pairs without exactly one '=', such as "a" or "a=b=c", are ignored.
					if (tmps.length == 2) {
						key = tmps[0].trim();
						String value = tmps[1].trim();
						if ((key.equals("wlanuserip")) && (key.length() > 0)) {
							userIp = value;
							hasLocalIp = true;
						} else if ((key.equals("wlanacip"))
								&& (key.length() > 0)) {
							acIp = value;
							hasAcIp = true;
						} else if ((key.equals("wlanacname"))
								&& (key.length() > 0)) {
							acName = value;
							hasAcName = true;
						}
					}
				}

				if (!hasLocalIp || (!hasAcIp && !hasAcName)) {
					hasParams = false;
				}

				if (hasParams) {
					baseUrl = matcher.group(1);
					// The time has to come from the same portal host before encryption, because it
					// becomes part of the encrypted password.
					String sysTime = fetchSysTime(this.baseUrl);
					Map<String, String> params = new HashMap<String, String>();
					params.put("wlanacname", acName);
					params.put("wlanuserip", userIp);
					params.put("wlanacIp", acIp);
					params.put("wlanuserip", userIp);
					params.put("userid", userId);
					params.put("passwd", encryptPassword(sysTime));
					params.put("domainauth", domainAuth);
					logoutUrl = baseUrl + QUICK_AUTH_PATH + "?" + buildQuery(params, true);
					return true;
				}
				return false;
			} catch (Throwable e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Encrypts domainAuth + userId + "|" + sysTime with the public key and returns the hex text.
	 * Any failure returns an empty string, which then becomes the passwd parameter.
	 */
	private String encryptPassword(String sysTime) {
		String result = EMPTY_STRING;
		try {
			String pwd = domainAuth + userId + "|" + sysTime;
			RSAPublicKey publicKey = Crypto.buildPublicKey(modulus,
					publicExponent);
			String str = encryptRsa(pwd, publicKey);
			result = str;
			RSAPrivateKey privateKey = Crypto.buildPrivateKey(modulus,
					privateExponent);
			decryptRsa(str, privateKey);
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Stores the mapped status in loginStatus. For JSON bodies it also overwrites version and acIp
	 * from the reply; optString gives empty strings for absent keys. getPortalInfo and logout
	 * later use these values. Returns true only for code 0.
	 */
	private boolean parseLoginResponse(String html) {
		AuthStatus status = AuthStatus.Failed;
		int code = parseCode(html);
		status = statusFromCode(code);

		loginStatus = status;

		if (DeviceUtils.isJson(html)) {
			JSONObject o = DeviceUtils.parseJson(html);
			version = o.optString("version");
			acIp = o.optString("wlanacIp");
		}

		return loginStatus == AuthStatus.Success;
	}

	/**
	 * For each parameter, the session saved for the current SSID and BSSID takes priority over the
	 * in-memory field, and a saved host permanently replaces baseUrl. The disconnect reply is
	 * judged by parseLoginResponse, so only code 0 yields Success; any exception yields Failed.
	 */
	@Override
	public final WLANSDKManager.Result logout() {
		try {
			Map<String, String> saved = getSessionStore().loadSession(
					DeviceInfo.getInstance().getCurrentSsid(),
					DeviceInfo.getInstance().getCurrentBssid());
			baseUrl = saved.containsKey("host") ? saved.get("host") : baseUrl;
			Map<String, String> params = new HashMap<String, String>();
			params.put("wlanacIp",
					saved.containsKey("") ? saved.get("")
							: acIp);
			params.put("wlanuserip", saved
					.containsKey("wlanUserIp") ? saved
					.get("wlanUserIp") : userIp);
			params.put("userid",
					saved.containsKey("userId") ? saved
							.get("userId") : userId);
			params.put("version",
					saved.containsKey("version") ? saved.get("version")
							: version);
			logoutUrl = baseUrl + QUICK_AUTH_DISCONN_PATH + "?"
					+ buildQuery(params, false);

			AuthResponse res = request(logoutUrl, Constants.HTTP_GET,
					Constants.USER_AGENT, false);

			if (parseLoginResponse(res.getBody())) {
				return WLANSDKManager.Result.Success;
			}
		} catch (Throwable e) {

		}
		return WLANSDKManager.Result.Failed;
	}

	/**
	 * The user id comes from SdkEngine after a refresh. It is cut to its first 16 characters, or
	 * replaced by a fixed fallback when empty.
	 */
	@Override
	public final WLANSDKManager.Result login(String username, String password, LoginType loginType) {
		SdkEngine.refresh();
		String str = SdkEngine.getUserId();
		if (DeviceUtils.isNotEmpty(str)) {
			if (str.length() > 16) {
				str = str.substring(0, 16);
			}
		} else {
			str = "12345";
		}

		userId = str;

		try {
			String portalUrl = null;
			AuthResponse response = request(CHECK_URL, Constants.USER_AGENT,
					CHECK_HEADER, false);
			// An unsuccessful probe is taken to mean the device is already online, so the method
			// returns AlreadyLogin.
			if (response.success) {
				int st = response.statusCode;
				// A redirect status supplies the portal URL from its location. A 200 supplies the
				// body, or the target of a location.replace("…") script. Any other status leaves
				// portalUrl null, and parseRedirect then throws before its try, ending in
				// PortalLoginFailed.
				if (st == 301 || st == 302 || st == 307) {
					portalUrl = response.redirectUrl;
				} else if (st == 200) {
					String html = response.body;
					portalUrl = html;
					Matcher m = locationPattern.matcher(html);
					if (m.find()) {
						portalUrl = m.group(1);
					}
				}

				if (!parseRedirect(portalUrl)) {
					return WLANSDKManager.Result.Failed;
				}

				Log.v(LOG_TAG, "Http Request:\n" + logoutUrl);
				Log.v(LOG_TAG, "HTTP Response:\n" + portalUrl);
				response = request(logoutUrl, Constants.HTTP_GET, Constants.USER_AGENT,
						false);

				if (!parseLoginResponse(response.getBody())) {
					return WLANSDKManager.Result.Failed;
				}

				// Only a successful login is reported, with the quickauth URL and the acIp taken
				// from the reply.
				ReportManager.getInstance().reportLogin(
						System.currentTimeMillis(), WLANSDKManager.Result.Success,
						DeviceInfo.getInstance().getDeviceId(), acIp, null,
						loginType, logoutUrl, 0,
						true);
				return WLANSDKManager.Result.Success;
			}

			return WLANSDKManager.Result.AlreadyLogin;
		} catch (SocketTimeoutException e) {
			return WLANSDKManager.Result.PortalTimeout;
		} catch (Throwable e) {
			return WLANSDKManager.Result.PortalLoginFailed;
		}
	}

	@Override
	public final WLANSDKManager.Result logout(String portalInfo) {
		return requestLogout(portalInfo);
	}

	/**
	 * Always returns Failed; this portal logs in only through the three-argument login.
	 */
	@Override
	public final WLANSDKManager.Result login(String username, String password) {
		return WLANSDKManager.Result.Failed;
	}

	/**
	 * Produces a query string whose host, wlanUserIp, userId and version keys are the ones
	 * logout() reads back from the saved session. If buildQuery throws, an empty string is
	 * returned.
	 */
	@Override
	public final String getPortalInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("", acIp);
		info.put("wlanAcName", acName);
		info.put("wlanUserIp", userIp);
		info.put("userId", userId);
		info.put("version", version);
		info.put("host", baseUrl);
		String query = EMPTY_STRING;
		try {
			query = buildQuery(info);
		} catch (Throwable e) {
		}
		return query;
	}

}
