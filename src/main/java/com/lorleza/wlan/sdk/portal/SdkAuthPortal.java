/*
 * Logs into a captive portal through a central sdkauth service rather than the portal itself. It
 * probes the server's portal-check URL, extracts the portal location from the redirect or from a
 * location.replace script, encrypts that location into a "msg" parameter together with the carrier
 * id, and sends it to the service's login path. One shared instance keeps requestUrl,
 * encodedParams, the last location and loginStatus between calls. carrierId and userAgent are
 * static and are reset by every getInstance call. Logout sends a saved location to the logout
 * path, and replies are judged only by their JSON code.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.Http;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * SdkAuth 自认证类型的portal 认证处理策略
 *
 */
public class SdkAuthPortal extends PortalBase implements PortalBase.PortalCallback {

    //log tag
    private static final String LOG_TAG = "WLANSDK";

    //login path
    private static final String LOGIN_PATH = "login";

    //logout path
    private static final String LOGOUT_PATH = "logout";

    private static final String EMPTY_STRING = "";

    //auth base url
    private static final String AUTH_BASE_URL = "http://auth.hotspot-login.example/sdkauth/";

    //instance
    private static SdkAuthPortal instance = null;

    /**
     * Static, so the latest getInstance(carrier) call decides the carrier id and User-Agent for
     * every later request from the shared instance.
     */
    private static int carrierId = 0;

    //User-Agent of the carrier's networks
    private static String userAgent = Constants.USER_AGENT;

    //request url
    private String requestUrl = null;

    //encoded parameters
    private String encodedParams;

    //query parameters
    private Map queryParams;

    //login status
    private AuthStatus loginStatus;

    /**
     * Compiled case-insensitively in the constructor; buildLoginRequest proceeds only when this
     * finds a match in the portal location.
     */
    private Pattern resultPattern = null;

    private Pattern locationPattern = null;

    private static final String LOCATION_REGEX = "location\\.replace\\(\"(.*)\"\\)";

    /**
     * Reads "code" as a string and parses it, so JSON 3 and "3" both give 3. A non-numeric value
     * throws, which is caught and leaves 999.
     */
    private static int parseCode(String responseBody) {
        int code = 999;
        try {
            if (DeviceUtils.isJson(responseBody)) {
                JSONObject o = DeviceUtils.parseJson(responseBody);
                if (o.has("code")) {
                    code = Integer.valueOf(o.getString("code"));
                }
            }
        } catch (Throwable e) {
        }
        return code;
    }

    /**
     * Maps service codes 0 to 15; both 5 and 7 give PasswordError. 999 and any unlisted code give
     * Failed.
     */
    private static AuthStatus statusFromCode(int code) {
        switch (code) {
            case 0:
                return AuthStatus.Success;
            case 1:
                return AuthStatus.Failed;
            case 2:
                return AuthStatus.AuthenTimeout;
            case 3:
                return AuthStatus.AuthenRefuse;
            case 4:
                return AuthStatus.AccountError;
            case 5:
                return AuthStatus.PasswordError;
            case 6:
                return AuthStatus.AccoutNotRegistered;
            case 7:
                return AuthStatus.PasswordError;
            case 8:
                return AuthStatus.ParamShortage;
            case 9:
                return AuthStatus.ParamIncorrect;
            case 10:
                return AuthStatus.InvalidIp;
            case 11:
                return AuthStatus.AuthenDiffer;
            case 12:
                return AuthStatus.TokenError;
            case 13:
                return AuthStatus.MobileBlacklist;
            case 14:
                return AuthStatus.VerificationCodeError;
            case 15:
                return AuthStatus.SystemFailure;
            default:
                return AuthStatus.Failed;
        }
    }

    /**
     * Any exception here is swallowed. The User-Agent computed for the current static carrierId is
     * recomputed by getInstance anyway.
     */
    private SdkAuthPortal() {
        try {
            encodedParams = null;
            queryParams = null;
            loginStatus = AuthStatus.Failed;
            resultPattern = Pattern.compile(EMPTY_STRING, Pattern.CASE_INSENSITIVE);
            locationPattern = Pattern.compile(LOCATION_REGEX);
            userAgent = getUserAgent(carrierId);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Creates the instance only once but sets carrierId and userAgent on every call, so the
     * carrier passed last applies to all holders of the instance.
     */
    public static SdkAuthPortal getInstance(int carrier) {
        if (instance == null) {
            synchronized (SdkAuthPortal.class) {
                if (instance == null) {
                    instance = new SdkAuthPortal();
                }
            }
        }
        carrierId = carrier;

        userAgent = getUserAgent(carrier);
        return instance;
    }

    private static void setCarrierId(int carrierId) {
        SdkAuthPortal.carrierId = carrierId;
    }

    private static void setCarrierAndUserAgent(int carrier) {
        carrierId = carrier;

        userAgent = getUserAgent(carrier);
    }

    /**
     * Stores the mapped status in loginStatus and returns true only for code 0; a non-JSON body
     * parses to 999 and returns false.
     */
    private boolean checkResponse(String response) {
        try {
            int code = parseCode(response);
            AuthStatus authStatus = statusFromCode(code);
            loginStatus = authStatus;
            return loginStatus.equals(AuthStatus.Success);
        } catch (Throwable e) {
        }
        return false;
    }


    //自认证类型的logout实现
    @Override
    public final WLANSDKManager.Result logout() {
        // Loads the portal info saved for the current SSID and BSSID and takes the text after the
        // first '='. With no '=', indexOf gives -1, so the whole string is used. The location is
        // encrypted exactly as in buildLoginRequest, and any exception yields Failed.
        try {
            String saved = loadSavedParams(DeviceInfo.getInstance().getCurrentSsid(),
                    DeviceInfo.getInstance().getCurrentBssid());
            // the saved portal location follows the first '='
            String location = saved.substring(saved.indexOf("=") + 1, saved.length());
            Map params = new HashMap();
            params.put("msg", Crypto.encrypt(location, 5));
            params.put("carrierId", String.valueOf(carrierId));
            encodedParams = buildQuery(params, true);
            requestUrl = AUTH_BASE_URL + LOGOUT_PATH;
            // The WiFi-Request header carries the default Constants.USER_AGENT, while the
            // User-Agent sent is the carrier-specific value.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("WiFi-Request", Constants.USER_AGENT);
            AuthResponse response = request(requestUrl, Constants.REQUEST_METHOD, encodedParams, userAgent, headers, false);
            if (checkResponse(response.getBody())) {
                return WLANSDKManager.Result.Success;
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
        return WLANSDKManager.Result.Failed;
    }

    //自认证方式的登录实现
    @Override
    public final WLANSDKManager.Result login(String userName, String password, LoginType loginType) {
        // An unsuccessful probe, made with ServerApi.redirectMarkers, is read as the device
        // already being online. A 301, 302 or 307 supplies the location from the redirect. A 200
        // supplies the body, or the target of a location.replace("…") script. Other statuses leave
        // body null, so resultPattern.matcher throws and the result is PortalLoginFailed.
        try {
            String url = ServerApi.getInstance().getDefaultServerUrl() + "/" + Constants.PORTAL_CHECK_PATH;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("WiFi-Request", Constants.USER_AGENT);

            AuthResponse response = request(url, userAgent, headers, ServerApi.redirectMarkers, false);
            if (!response.success) {
                return WLANSDKManager.Result.AlreadyLogin;
            }

            int httpStatus = response.statusCode;
            String body = null;

            if (httpStatus == 301 || httpStatus == 302 || httpStatus == 307) {
                body = response.redirectUrl;
            } else {
                if (httpStatus == 200) {
                    String respBody = response.body;
                    body = respBody;
                    Matcher m = locationPattern.matcher(respBody);
                    if (m.find()) {
                        body = m.group(1);
                    }
                }
            }

            if (!buildLoginRequest(body)) {
                return WLANSDKManager.Result.Failed;
            }

            Log.v(LOG_TAG, "Http Request:\n" + requestUrl);

            Log.v(LOG_TAG, "HTTP Response:\n" + body);

            // Sends the encrypted location that buildLoginRequest prepared. A non-zero code gives
            // PortalLoginFailed, while a location that buildLoginRequest rejected earlier gives
            // Failed.
            response = request(requestUrl, Constants.REQUEST_METHOD, encodedParams, userAgent, headers, false);

            if (checkResponse(response.getBody())) {
                return WLANSDKManager.Result.Success;
            }
            return WLANSDKManager.Result.PortalLoginFailed;
        } catch (SocketTimeoutException e) {
            return WLANSDKManager.Result.PortalTimeout;
        } catch (Throwable e) {
            return WLANSDKManager.Result.PortalLoginFailed;
        }
    }

    /**
     * Serializes the last location under the key "Location" without encoding; logout() later reads
     * the text after the first '='. If buildQuery throws, for instance before any location has
     * been stored, an empty string is returned.
     */
    @Override
    public final String getPortalInfo() {
        String query = EMPTY_STRING;
        try {
            query = Http.buildQuery(queryParams, false);
        } catch (Throwable e) {
        }
        return query;
    }

    /**
     * When resultPattern matches, this stores the location for getPortalInfo and puts
     * Crypto.encrypt(location, 5) in "msg" beside carrierId. It encodes both and points requestUrl
     * at the login path. A missing match or an exception returns false, and queryParams may
     * already have been replaced by then.
     */
    private boolean buildLoginRequest(String location) {
        Matcher matcher = resultPattern.matcher(location);
        if (matcher.find()) {
            try {
                queryParams = new HashMap();
                queryParams.put("Location", location);
                Map params = new HashMap();
                params.put("msg", Crypto.encrypt(location, 5));
                params.put("carrierId", String.valueOf(carrierId));
                encodedParams = buildQuery(params, true);
                requestUrl = AUTH_BASE_URL + LOGIN_PATH;
                return true;
            } catch (Throwable e) {
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }
}
