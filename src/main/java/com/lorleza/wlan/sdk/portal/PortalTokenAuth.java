/*
 * Runs a captive-portal login through one shared, lazily created instance. login takes the
 * redirect URL from a requestAuth probe, and parseRedirect derives the host, the query and an
 * encrypted form body from it. That body is POSTed to the host's login path, and the JSON reply
 * sets status, loginUrl, token and logoutUrl through parseReturnCode. The token is then added to
 * the query, which is encrypted into params, and a page chain is followed before a login report is
 * sent. getPortalInfo exposes host and params, and logout reloads them from the session store for
 * the current SSID and BSSID before posting to the status path.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PortalTokenAuth extends PortalBase implements PortalBase.PortalCallback {
    private static final String logTag = "WLANSDK";

	private static final String cipherKey;
	private static final String loginPath;
	private static final String statusPath;
	static {
		cipherKey = Crypto.decode(new byte[] {});
		loginPath = Crypto.decode(new byte[] {});
		statusPath = Crypto.decode(new byte[] {});
	}

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile PortalTokenAuth instance = null;

    private String loginUrl = null;
    private String logoutUrl = null;
    private String token = "";
    private String sessionId = "";
    private String params = "";
    private String host = "";
    private AuthStatus status = AuthStatus.Failed;
    private String encryptedParams = null;
    
    /**
     * Returns 999 when the text is not JSON or the code key is missing, because getInt throws and
     * the catch keeps the default. In that case loginUrl, token and logoutUrl keep their old
     * values. optString gives "" for an absent key, so logoutUrl becomes "" rather than null.
     */
    private int parseReturnCode(String string) {
    	int result = 999;
    	try {
	    	if (DeviceUtils.isJson(string)) {
		    	JSONObject json = DeviceUtils.parseJson(string);
		    	result = json.getInt(Crypto.decode(new byte[] {}));
		    	loginUrl = json.optString(Crypto.decode(new byte[] {}));
		    	token = json.optString("token");
		    	logoutUrl = json.optString(Crypto.decode(new byte[] {}));
	    	}
    	} catch (Throwable e) {}
    	return result;
    }
	
    public static PortalTokenAuth getInstance() {
        if (instance == null) {
            synchronized (PortalTokenAuth.class) {
                if (instance == null)
                    instance = new PortalTokenAuth();
            }
        }
        return instance;
    }

    private PortalTokenAuth() {}

    private AuthStatus getStatus() {
        return status;
    }

    /**
     * For example, 1 or -101 gives Success, -113 gives InvalidIp, and 999 from parseReturnCode
     * falls to Failed.
     */
    private static AuthStatus toStatus(int statusCode) {
        AuthStatus status;
        switch (statusCode) {
            case 1:
            case -101:
                status = AuthStatus.Success;
                break;
            case -112:
            case -113:
            case -114:
                status = AuthStatus.InvalidIp;
                break;
            default:
                status = AuthStatus.Failed;
                break;
        }
        return status;
    }

	// Turns "a=1&b=2" into a JSON object string; a segment without "=" is skipped.
	private static String params2Json(String params) {
		String result = null;
		try {
			JSONObject json = new JSONObject();
			// Only the first "=" splits a pair, so "a=1&flag&b=x=y" gives {"a":"1","b":"x=y"}. A
			// repeated key keeps its last value, and a null input throws, which is caught and
			// returns null.
			String[] array = params.split("&");
			for (int i = 0; i < array.length; i++) {
				if (array[i].indexOf("=") < 0) {
					continue;
				}
				json.put(array[i].substring(0, array[i].indexOf("=")),
						array[i].substring(array[i].indexOf("=") + 1, array[i].length()));
			}
			result = json.toString().trim();
		} catch (Throwable e) {
		}
		// Null on failure; callers call getBytes on it inside their own try blocks.
		return result;
	}

	private boolean parseRedirect(String redirectUrl) {
		boolean result = true;
		try {
			URI uri = new URI(redirectUrl);
			host = uri.getHost();
			// Only this extended copy of the query is encrypted for the POST; params keeps the
			// plain query for the later token step.
			String paramValue = uri.getQuery() + Crypto.decode(new byte[] {});
			params = uri.getQuery();
			loginUrl = String.format("http://%1$s" + loginPath, host);
			final Map<String, String> formData = new HashMap<String, String>();
			formData.put("", Crypto.encrypt(params2Json(paramValue).getBytes(), Crypto.deriveKey(cipherKey.getBytes())));
			encryptedParams = buildQuery(formData, true);
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	/**
	 * Besides setting status, parseReturnCode refreshes loginUrl, token and logoutUrl from the
	 * same reply.
	 */
	private boolean updateStatus(String response) {
		status = toStatus(parseReturnCode(response));
		return status == AuthStatus.Success;
	}
	
	@Override
	public final WLANSDKManager.Result logout() {
		try {
			// A key missing from the saved map falls back to the current field. If loadSession
			// returns null, containsKey throws and the catch returns Failed.
			final HashMap<String, String> saved = PortalBase.getSessionStore().loadSession(
	                DeviceInfo.getInstance().getCurrentSsid(),
	                DeviceInfo.getInstance().getCurrentBssid());
			params = saved.containsKey("params") ? saved.get("params") : params;
			host = saved.containsKey("host") ? saved.get("host") : host;
			// loginUrl is reused here to hold the status URL.
			loginUrl = String.format("http://%1$s" + statusPath, host);
			final Map<String, String> formData = new HashMap<String, String>();
			// params is sent as it is; after a login it already holds the encrypted JSON built in
			// login.
			formData.put("", params);
			encryptedParams = buildQuery(formData, true);
			// Success needs a Success code and a non-null logoutUrl from the reply; the result of
			// the logout GET is not checked.
			if (updateStatus(request(loginUrl, Constants.POST, encryptedParams,
                    Constants.USER_AGENT, false).getBody())) {
				if (null != logoutUrl) {
					request(logoutUrl, Constants.GET, Constants.USER_AGENT, false);
					return WLANSDKManager.Result.Success;
				}
			}
		} catch (Throwable e) {
		}
		return WLANSDKManager.Result.Failed;
	}

    @Override
    public final WLANSDKManager.Result logout(String portalInfo) {
        return requestLogout(portalInfo);
    }

	@Override
	public final WLANSDKManager.Result login(String username, String password) {
		// This overload always fails; only the LoginType overload runs the flow.
		return WLANSDKManager.Result.Failed;
	}
	
	@Override
	public final WLANSDKManager.Result login(String username, String password, LoginType loginType) {
		WLANSDKManager.Result result = WLANSDKManager.Result.Failed;
		try {
			AuthResponse response = requestAuth(PortalBase.PRIMARY_ENDPOINT, Constants.USER_AGENT,
					PortalBase.SECONDARY_ENDPOINT, false);
			// A false success flag is reported as AlreadyLogin; otherwise response.body is taken
			// as the redirect URL.
			if (!response.success) {
				result = WLANSDKManager.Result.AlreadyLogin;
			} else {
				String rurl = response.body;
				if (!parseRedirect(rurl)) {
					result = WLANSDKManager.Result.Failed;
				} else {
					Log.v(logTag, "Http Request:\n" + loginUrl);
					Log.v(logTag, "HTTP Response:\n" + rurl);
					if (!updateStatus(request(loginUrl, Constants.POST,
							encryptedParams, Constants.USER_AGENT, false).getBody())
							&& null != loginUrl) {
						result = WLANSDKManager.Result.Failed;
					} else {
						// For example, "x=1&y=2" becomes "x=1&y=2&token=abc", then the whole
						// string is converted to JSON and encrypted into params. getPortalInfo and
						// logout later send that value.
						params += ("&token=" + token);
						params = Crypto.encrypt(params2Json(params).getBytes(), Crypto.deriveKey(cipherKey.getBytes()));
						// The body of the loginUrl page becomes the next URL. That second page
						// must load before the report is sent with the final URL.
						loginUrl = requestPage(loginUrl, Constants.USER_AGENT).body;
						if (null != loginUrl) {
							if (requestPage(loginUrl, Constants.USER_AGENT).success) {
								ReportManager.getInstance().reportLogin(
										System.currentTimeMillis(),
										WLANSDKManager.Result.Success,
					                    DeviceInfo.getInstance().getIpAddress(), 
					                    sessionId,
					                    null,
					                    loginType,
					                    loginUrl, 0, true);
								result = WLANSDKManager.Result.Success;
							}
						}
					}
				}
			}
		} catch (SocketTimeoutException e) {
			// Only a socket timeout gets its own result; every other exception leaves the Failed
			// default.
			result = WLANSDKManager.Result.PortalTimeout;
		} catch (Throwable e) {			
		}
		return result;
	}

	@Override
    public final String getPortalInfo() {
		// An exception from buildQuery yields "".
		final Map<String, String> result = new HashMap<String, String>();
		result.put("host", host);
		result.put("params", params);
		String sr = "";
		try {
			sr = buildQuery(result);
		} catch (Throwable t) {
		}
		return sr;
	}
	
    @Override
    public final boolean supportsAutoLogin() { return false; }
}
