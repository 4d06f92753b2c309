/*
 * Logs into a partner portal through a two-step JSON exchange and then opens the redirect address
 * the server returns. The first step fetches a unique code and a timestamp, and the second posts a
 * hashed token built from them. The shared singleton keeps timestamp, uniqueCode, redirectUrl and
 * lastResult between calls: parseResponse fills them, and handleResponse turns the result type
 * into pass or fail. The user name and password are never used. Logout without portal data reports
 * success at once, and no portal information is saved for a later logout.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

public class LinkWifiAuthenticator extends PortalBase implements PortalBase.PortalCallback {
    private static final String LOG_TAG = "WLANSDK";

    private static final String FACTORY_CODE = "YOUR_FACTORY_CODE";

    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    private static final String GUID_CODE_URL = "http://partner.173wifi.cc/api/linkwifi/getguidcode";

    private static final String AUTH_URL = "http://partner.173wifi.cc/api/linkwifi/auth";

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile LinkWifiAuthenticator instance = null;

    private String timestamp = "";

    private String uniqueCode = "";

    private String redirectUrl = null;

    private AuthStatus lastResult = AuthStatus.Failed;

    private LinkWifiAuthenticator() {
    }

    public static LinkWifiAuthenticator getInstance() {
        if (instance == null) {
            synchronized (LinkWifiAuthenticator.class) {
                if (instance == null) {
                    instance = new LinkWifiAuthenticator();
                }
            }
        }
        return instance;
    }

    private static AuthStatus toLoginState(String state) {
        return state.equals("1") ? AuthStatus.Success : AuthStatus.Failed;
    }

    /**
     * Returns the ApiResultType string. It returns "999" when the body is not JSON, lacks that key
     * or fails to parse. The code and timestamp are stored only when both are present, and an
     * exception keeps whatever values were stored before.
     */
    private String parseResponse(String responseBody) {
        String result = "999";
        try {
            if (DeviceUtils.isJson(responseBody)) {
                JSONObject json = DeviceUtils.parseJson(responseBody);
                if (json.has("ApiResultType")) {
                    result = json.getString("ApiResultType");
                }
                if (result.equals("1")) {
                    if (json.has("Timestamp") && json.has("UniqueCode")) {
                        timestamp = json.getString("Timestamp");
                        uniqueCode = json.getString("UniqueCode");
                    }
                    if (json.has("RedirectUrl")) {
                        redirectUrl = json.getString("RedirectUrl");
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return result;
    }

    private boolean handleResponse(String responseBody) {
        boolean success = false;
        try {
            String apiResultType = parseResponse(responseBody);
            // Only the result type "1" counts as success. "999" from an unreadable body, and any
            // other code, set lastResult to Failed.
            lastResult = apiResultType.equals("1") ? AuthStatus.Success : AuthStatus.Failed;
            if (lastResult == AuthStatus.Success) {
                success = true;
            }
        } catch (Throwable ignore) {
        }
        return success;
    }

    private static String getFactoryCode() {
        // Base64 of the code's bytes, using the platform default charset.
        return Crypto.encodeBase64(FACTORY_CODE.getBytes());
    }

    /**
     * Hashes code, then timestamp, then secret in that order; for example, code "A1" and timestamp
     * "100" hash "A1100" followed by the secret. The digest is uppercased before it is sent.
     */
    private static String buildToken(String code, String timestamp) {
        String value = code + timestamp + SIGN_SECRET;
        return Crypto.digest(value, Constants.HASH_ALGORITHM).toUpperCase();
    }

    @Override
    public final Result logout() {
        return Result.Success;
    }

    @Override
    public final Result logout(String portalInfo) {
        return requestLogout(portalInfo);
    }

    @Override
    public final Result login(String userName, String password) {
        return null;
    }

    @Override
    public final Result login(String userName, String password, LoginType loginType) {
        try {
            // Checks if we are not already online
            AuthResponse response = request(CHECK_URL, Constants.USER_AGENT, EMPTY_BODY, false);
            // When the probe reports no success, the device is treated as already online and
            // nothing else is tried.
            if (!response.success) {
                return Result.AlreadyLogin;
            }

            String factoryCode = getFactoryCode();
            JSONObject data1 = new JSONObject();
            data1.put("FactoryCode", factoryCode);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            response = request(GUID_CODE_URL, Constants.POST, data1.toString(),
                    Constants.USER_AGENT, headers, false);

            // Step 1: /api/linkwifi/getguidcode
            if (!handleResponse(response.getBody())) {
                // A rejected step 1 returns Failed rather than PortalLoginFailed, so callers can
                // tell which step stopped the login.
                return Result.Failed;
            }

            // Step 2: /api/linkwifi/auth
            JSONObject data2 = new JSONObject();
            data2.put("FactoryCode", factoryCode);
            // uniqueCode and timestamp come from the step 1 response through parseResponse. If
            // that response lacked either of them, the values from an earlier login are sent.
            data2.put("Token", buildToken(uniqueCode, timestamp));
            data2.put("Ip", DeviceInfo.getInstance().getIpAddress());
            data2.put("UniqueCode", uniqueCode);
            data2.put("T", timestamp);
            response = request(AUTH_URL, Constants.POST, data2.toString(),
                    Constants.USER_AGENT, headers, false);
            if (handleResponse(response.getBody())) {
                // Step 3: redirectUrl
                request(redirectUrl, Constants.GET, Constants.USER_AGENT, false);
                return Result.Success;
            }
        } catch (SocketTimeoutException e) {
            // A timeout in any of the requests maps to PortalTimeout. Every other exception falls
            // through to PortalLoginFailed.
            return Result.PortalTimeout;
        } catch (Throwable ignore) {
        }
        return Result.PortalLoginFailed;
    }

    @Override
    public final String getPortalInfo() {
        // Returns an empty string, so nothing is stored for a later logout(String).
        return "";
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }
}
