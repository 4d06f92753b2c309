/*
 * Logs in to and out of a partner portal through one shared, lazily created instance. On a 301,
 * 302 or 307 probe reply, login calls parseRedirect, which reads wlanuserip and wlanacip from the
 * redirect URL and gets a signed token from fetchToken. From these it builds a portal URL, kept in
 * logoutUrl, which login then GETs, mapping the reply's ReturnCode through toStatus. logout builds
 * a separate offline URL from the device's IP and MAC address and a fresh token, and
 * isLogoutSuccess reads its ReturnCode. portalBaseUrl, logoutUrl, token and the two IPs are
 * instance state shared across these calls.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.report.DeviceUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WeihaiPortalAuth extends PortalBase implements PortalBase.PortalCallback {
	private static final String defaultTag = "";
    private static final String logTag = "WLANPORTAL-Weihai";
	private static final String timestampPath = "/api/v1/timestamp?app=YOUR_APP_ID";
	private static final String portalPath = "/api/v1/portal?";
	private static final String offlinePath = "/api/v1/offlineuser?";
	private static final String baseUrl = "http://api.portalpartner.example";
	private static final String partnerName = "portalpartner";
	private static final byte[] key = {};

    private static WeihaiPortalAuth instance = null;

    private String logoutUrl = null;
    private String token = "";
    private String wlanAcIp = "";
    private String wlanUserIp = "";
    private String portalBaseUrl = "";
    private AuthStatus status = AuthStatus.Failed;
    /**
     * Compiled once in the constructor and reused by each parseRedirect call, which reads group 3
     * of a match as the query string.
     */
    private Pattern paramPattern = null;

	/**
	 * Non-JSON text or a missing or non-integer ReturnCode yields 999, which toStatus maps to
	 * Failed.
	 */
	private static int parseReturnCode(String string) {
		int status = 999;
		try {
			if (DeviceUtils.isJson(string)) {
				JSONObject json = DeviceUtils.parseJson(string);
				status = json.getInt("ReturnCode");
			}
		} catch (Throwable e) {
		}
		return status;
	}

    public static WeihaiPortalAuth getInstance() {
        if (instance == null) {
            synchronized (WeihaiPortalAuth.class) {
                if (instance == null)
                    instance = new WeihaiPortalAuth();
            }
        }
        return instance;
    }

    private WeihaiPortalAuth() {
        paramPattern = Pattern.compile("");
    }

    private AuthStatus getStatus() {
        return status;
    }

    /**
     * For example, a reply {"ReturnCode":-2} becomes InvalidIp, while 999 or any unlisted code
     * falls to Failed.
     */
    private static AuthStatus toStatus(int statusCode) {
        AuthStatus status;
        switch (statusCode) {
        case 0:
            status = AuthStatus.Success;
            break;
        case 1:
            status = AuthStatus.Failed;
            break;
        case 2:
            status = AuthStatus.AuthenDiffer;
            break;
        case 3:
            status = AuthStatus.AuthenTimeout;
            break;
        case 4:
            status = AuthStatus.AuthenRefuse;
            break;
        case 5:
            status = AuthStatus.AccountError;
            break;
        case -1:
            status = AuthStatus.ParamIncorrect;
            break;
        case -2:
            status = AuthStatus.InvalidIp;
            break;
        default:
            status = AuthStatus.Failed;
            break;
        }
        return status;
    }

	private boolean parseRedirect(String redirectUrl) {
		final Matcher m = paramPattern.matcher(redirectUrl);
		try {
			if (m.find()) {
				// Any exception here, including a pattern without a third group, is caught and
				// returns false.
				final String[] params = m.group(3).split("&");
				boolean acIp = false;
				boolean userIp = false;
				for (String x : params) {
					final String[] array = x.split("=");
					if (array.length != 2) continue;
					final String key = array[0].trim();
					final String value = array[1].trim();
					if (key.equals("wlanuserip") && key.length() > 0) {
						wlanUserIp = value;
						userIp = true;
					} else if (key.equals("wlanacip") && key.length() > 0) {
						wlanAcIp = value;
                        acIp = true;
					}
					if (acIp && userIp) break;
				}
				// Without both IPs no token request is made and the method returns false.
				if (acIp && userIp) {
					portalBaseUrl = baseUrl;
					token = fetchToken(portalBaseUrl, timestampPath);
					// Null means both timestamp attempts in fetchToken failed.
					if (null == token) {
						return false;
					}
					final Map<String, String> formData = new HashMap<String, String>();
					formData.put("wlanacip", wlanAcIp);
					formData.put("wlanuserip", wlanUserIp);
					formData.put("token", token);
					formData.put("app", "YOUR_APP_ID");
					// The result has the form base + "/api/v1/portal?" + "&" + query, and it is
					// the URL that login GETs.
					logoutUrl =  portalBaseUrl + portalPath + '&' + buildQuery(formData, true);
					return true;
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	private boolean updateStatus(String response) {
		status = toStatus(parseReturnCode(response));
		return status == AuthStatus.Success;
	}
	
    // Signs account, partner, device key and the server's 10-digit timestamp; tries twice.
    private static String fetchToken(String baseUrl, String timestampPath) {
    	// Runs at most twice (i = 2, then 1). An exception, a non-JSON reply or a timestamp that
    	// is not 10 digits moves on to the next try, and then null is returned.
    	for (int i = 2; i > 0; i--) {
	    	try {
	    		String response = request(baseUrl + timestampPath, Constants.GET, Constants.USER_AGENT, false).getBody();
	    		if (DeviceUtils.isJson(response)) {
	    			String timestamp = DeviceUtils.parseJson(response).getString("timestamp");
	    			if (DeviceUtils.isNumeric(timestamp) && timestamp.length() == 10) {
	    				// The engine is refreshed before the device id is read into the signed
	    				// text, which has the form
	    				// "YOUR_ACCOUNT+portalpartner+<deviceId>+<timestamp>".
	    				SdkEngine.refresh();
	    				StringBuilder sb = new StringBuilder(48);
	    				sb.append("YOUR_ACCOUNT").append("+").append(partnerName).append("+").append(SdkEngine.getDeviceId()).append("+").append(timestamp);
	    				// Newlines are removed from the Base64 signature so it fits in one query
	    				// value.
	    				String token = Crypto.signBase64(sb.toString(), Crypto.decode(key)).replace("\n", "");
	    				return token;
	    			}
	    		}
	    	} catch (Throwable e) {
	    	}
    	}
    	return null;
    }

	@Override
	public final WLANSDKManager.Result logout() {
		try {
			// Falls back to the fixed base if no login set it; the token is always fetched from
			// baseUrl itself.
			if (null == portalBaseUrl || portalBaseUrl == defaultTag) {
				portalBaseUrl = baseUrl;
			}
			final String logoutToken = fetchToken(baseUrl, timestampPath);
			if (null == logoutToken) {
				return WLANSDKManager.Result.Failed;
			}
			final Map<String, String> formData = new HashMap<String, String>();
			// Logout identifies the user by the device's own IP and MAC, not by the wlanuserip
			// taken from the redirect.
			formData.put("userip", DeviceInfo.getInstance().getIpAddress());
			formData.put("usermac", DeviceInfo.getInstance().getMacAddress());
			formData.put("token", logoutToken);
			formData.put("app", "YOUR_APP_ID");
			logoutUrl = portalBaseUrl + offlinePath + '&' + buildQuery(formData, true);
			final String logoutResponse = request(logoutUrl, Constants.GET, Constants.USER_AGENT, false).getBody();
			Log.v(logTag, "Http Request:\n" + logoutUrl);
			Log.v(logTag, "HTTP Response:\n" + logoutResponse);
			if (isLogoutSuccess(logoutResponse)) {
				return WLANSDKManager.Result.Success;
			}
		} catch (Throwable e) {
		}
		return WLANSDKManager.Result.Failed;
	}

	private static boolean isDisabled() {
		return false;
	}

    @Override
    public final WLANSDKManager.Result logout(String portalInfo) {
        return requestLogout(portalInfo);
    }

	@Override
	public final WLANSDKManager.Result login(String username, String password) {
		return WLANSDKManager.Result.Failed;
	}
	
	@Override
	public final WLANSDKManager.Result login(String username, String password, LoginType loginType) {
		// Apart from a timeout and AlreadyLogin, every failure here returns PortalLoginFailed.
		WLANSDKManager.Result result = WLANSDKManager.Result.PortalLoginFailed;
		try {
			AuthResponse response = requestAuth(PortalBase.PRIMARY_ENDPOINT, Constants.USER_AGENT,
					PortalBase.SECONDARY_ENDPOINT, false);
			if (!response.success) {
				result = WLANSDKManager.Result.AlreadyLogin;
			} else {
				String rurl = null;
				// Only 301, 302 and 307 are treated as a redirect whose body is the URL; a 200
				// ends the login at once.
				if (response.code == 301 || response.code == 302 || response.code == 307) {
					rurl = response.body;
					if (!parseRedirect(rurl)) {
						return WLANSDKManager.Result.PortalLoginFailed;
					}
				} else if (response.code == 200) {
					return WLANSDKManager.Result.PortalLoginFailed;
				}
				Log.v(logTag, "Http Request:\n" + logoutUrl);
				Log.v(logTag, "HTTP Response:\n" + rurl);
				// Success needs ReturnCode 0 in the reply to the portal URL built by
				// parseRedirect.
				if (updateStatus(request(logoutUrl, Constants.GET,
						Constants.USER_AGENT, false).getBody())) {
					result = WLANSDKManager.Result.Success;
				} else {
					result = WLANSDKManager.Result.PortalLoginFailed;
				}
			}
		} catch (SocketTimeoutException e) {
			result = WLANSDKManager.Result.PortalTimeout;
		} catch (Throwable e) {
			result = WLANSDKManager.Result.PortalLoginFailed;
		}
		return result;
	}

    // True only for return code 0 (success, as in toStatus); code 1 marks the status as failed.
    private boolean isLogoutSuccess(String logoutResponse) {
        boolean success = true;
        int r = parseReturnCode(logoutResponse);
        // Other non-zero codes leave status as it was; for example, 999 from a non-JSON reply just
        // returns false.
        if (r != 0) {
            switch (r) {
            case 1:
                status = AuthStatus.Failed;
                break;
            default:
                break;
            }
            success = false;
        }
        return success;
    }
    
    @Override
    public final String getPortalInfo() {
		// Always empty, so no host or params are exposed for logout(String).
		return "";
	}
    
    @Override
    public final boolean supportsAutoLogin() { return false; }
}
