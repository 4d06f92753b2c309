/*
 * Drives login for a captive portal that answers a probe request with a redirect, as a lazily
 * created singleton. login() requests the probe URL: no redirect means the device is already
 * online. A redirect has its location query parsed for the gateway MAC and user id, which are
 * stored on the instance and used to build an advertisement check-in URL. getPortalInfo() later
 * hands that URL out as a query string, so it only carries a value after a redirect with both
 * parameters has been parsed. Login itself still reports Failed in that case.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EasySpeedPortal extends PortalBase implements PortalBase.PortalCallback {

    /**
     * HTTP Endpoints
     */
    private static final String EASYSPEED_HOST = "http://www.easyspeed.com.cn";
    /**
     * Host plus explicit port, used only for the auth-time query.
     */
    private static final String EASYSPEED_HOST_PORT = "http://www.easyspeed.com.cn:60888";

    private static final String ADVER_PATH = "/ad/phone/model/forwardAdver.jsp?";
    private static final String CHECK_IN_PATH = "/ad/phone/main.jsp?actionType=CheckIn";

    private static final String AUTH_TIME_PATH = "/ad/getAuthTime.action?";

    /**
     * URL Regex Pattern
     */
    private static final String URL_PATTERN_STRING = "([a-zA-z]+://.*?)(/.*?\\?)(.*)";

    /**
     * Logger tag
     */
    private static final String LOG_TAG = "WLANPORTAL-iWifi";

    /**
     * Product name
     */
    private static final String PRODUCT_NAME = "YiSu";

    /**
     * Created on the first getInstance() call and shared afterwards.
     */
    private static EasySpeedPortal instance = null;

    /**
     * Stays null until a redirect carrying both gwmac and id is parsed; it then holds the check-in
     * page URL.
     */
    private String portalUrl = null;
    private String pendingUrl;
    /**
     * Empty until a redirect supplies gwmac; sent as routerID when fetching the auth time.
     */
    private String routerMac = "";
    private String userId = "";

    /**
     * Last status mapped by handleLoginResponse; starts as Failed.
     */
    private AuthStatus loginResult = AuthStatus.Failed;

    private Pattern urlPattern = null;

    private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.4; en-us;) AppleWebKit/520 (KHTML, like Gecko) Version/5.0 Mobile Safari/520";

    private EasySpeedPortal() {
        urlPattern = Pattern.compile(URL_PATTERN_STRING);
    }

    /**
     * Reads "authTime" as a string from the JSON reply and multiplies it by 60, so "30" gives
     * 1800. Any failure, such as a network error, a non-JSON body or a non-numeric value, returns
     * 0.
     */
    private int fetchAuthTime() {
        int ret = 0;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("routerID", routerMac);
            String query = buildQuery(map, true);
            HttpResponse response = request(EASYSPEED_HOST_PORT + AUTH_TIME_PATH + query, Constants.HTTP_GET, userAgent, false);
            JSONObject json = DeviceUtils.parseJson(response.getBody());
            ret = Integer.valueOf(json.getString("authTime")) * 60;
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 999 is the fallback when the body is not JSON or has no integer "code"; codeToResult maps it
     * to Failed.
     */
    private static int parseCode(String body) {
        int code = 999;
        try {
            if (DeviceUtils.isJson(body)) {
                JSONObject json = DeviceUtils.parseJson(body);
                code = json.getInt("code");
            }
        } catch (Throwable e) {
        }
        return code;
    }

    private AuthStatus getLoginResult() {
        return loginResult;
    }

    /**
     * Maps only 200, 102 and 103 to specific statuses; every other code, including the 999
     * fallback, becomes Failed.
     */
    private static AuthStatus codeToResult(int code) {
        AuthStatus result = AuthStatus.Failed;
        switch (code) {
            case 200:
                result = AuthStatus.Success;
                break;
            case 102:
                result = AuthStatus.InvalidIp;
                break;
            case 103:
                result = AuthStatus.AuthenTimeout;
                break;
            default:
                result = AuthStatus.Failed;
                break;
        }
        return result;
    }

    /**
     * Double-checked locking, so the constructor and pattern compilation run once even if the
     * first calls race.
     */
    public static EasySpeedPortal getInstance() {
        if (null == instance) {
            synchronized (EasySpeedPortal.class) {
                if (null == instance) {
                    instance = new EasySpeedPortal();
                }
            }
        }
        return instance;
    }

    /**
     * Splits the query on '&' and each pair on '='. Pairs that do not split into exactly two parts
     * ("flag" or "a=b=c") are skipped. Keys match case-insensitively, values are trimmed, and a
     * repeated key keeps its last value.
     */
    private boolean parseRedirectUrl(String url) {
        boolean ret = false;
        try {
            boolean macFound = false;
            boolean idFound = false;
            Matcher urlMatcher = urlPattern.matcher(url);
            if (urlMatcher.find()) {
                String queryString = urlMatcher.group(3);
                String[] params = queryString.split("&");
                String key, value;
                for (String param : params) {
                    String nv[] = param.split("=");
                    if (2 == nv.length) {
                        key = nv[0].trim();
                        value = nv[1].trim();
                        if (key.equalsIgnoreCase("gwmac")) {
                            routerMac = value;
                            macFound = true;
                        } else if (key.equalsIgnoreCase("id")) {
                            userId = value;
                            idFound = true;
                        }
                    }
                }

                // Both parameters must appear in the same URL; otherwise portalUrl keeps whatever
                // it held before.
                if (macFound && idFound) {
                    // Advertisement check-in page
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", userId);
                    map.put("type", "1");
                    map.put("actionType", "CheckIn");
                    portalUrl = EASYSPEED_HOST + ADVER_PATH + buildQuery(map, true);
                }
            }

        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Sets loginResult from the code first, so a 200 reply without a "token" still leaves Success
     * in loginResult even though this returns false.
     */
    private boolean handleLoginResponse(String body) {
        boolean ret = false;
        try {
            int code = parseCode(body);
            loginResult = codeToResult(code);
            if (loginResult == AuthStatus.Success) {
                JSONObject json = DeviceUtils.parseJson(body);
                // Fails when the response carries no token
                json.getString("token");
                ret = true;
            }
        } catch (Throwable e) {
        }
        return ret;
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
    public final Result login(String username, String password) {
        // Ignore
        return Result.Failed;
    }

    /**
     * Credentials and login type are not used. A redirect only records the portal parameters, so
     * the result is Failed unless no redirect occurred (AlreadyLogin) or the probe timed out
     * (PortalTimeout).
     */
    @Override
    public final Result login(String username, String password, LoginType loginType) {
        Result result = Result.Failed;
        try {
            AuthResponse response = authRequest(LOGIN_URL, userAgent, ACTION_GET, false);
            if (!response.redirected) {
                result = Result.AlreadyLogin;
            } else {
                parseRedirectUrl(response.location);
                result = Result.Failed;
            }
        } catch (Throwable e) {
            result = e instanceof SocketTimeoutException ? Result.PortalTimeout : Result.Failed;
        }
        return result;
    }

    @Override
    public final String getPortalInfo() {
        String parms = "";

        Map<String, String> map = new HashMap<String, String>();
        map.put("portalUrl", portalUrl);

        try {
            parms = buildQuery(map);
        } catch (Throwable e) {
        }

        return parms;
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }

}
