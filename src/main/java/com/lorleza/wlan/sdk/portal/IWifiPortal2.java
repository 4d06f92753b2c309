/*
 * Logs into and out of a captive portal whose redirect page holds an HTML form posting to
 * portal.jhtml, as a lazily created singleton. login() probes the login URL and, on redirect,
 * extracts the form fields with regexes. If mac, brasIp and nasportId are all present, it
 * resubmits the form fields plus app fields and a signature to the API's online endpoint, then
 * keeps the returned token. logout() builds a similar signed request for the offline endpoint,
 * preferring the MAC and token saved in the session store for the current network. portalUrl,
 * requestQuery, userMac, token and loginResult are shared instance state, so parsePortalForm must
 * succeed before the login POST can use them.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IWifiPortal2 extends PortalBase implements PortalBase.PortalCallback {

    /**
     * HTTP Endpoints
     */
    private static final String DEFAULT_API_BASE    = "http://api.iwififree.com:8010/wifiPortal";
    /**
     * Appended to DEFAULT_API_BASE during login and to apiBase during logout.
     */
    private static final String ONLINE_PATH         = "/app/iwifi/online_wifi.json";
    private static final String OFFLINE_PATH        = "/app/iwifi/offline_wifi.json";


    /**
     * Regex pattern
     */
    private static final String FORM_PATTERN_STRING     = "<form.*?name=.*?action=\"(.*?wifiPortal/portal.jhtml)\".*?>(.*?)</form>";
    /**
     * Expects the name attribute before the value attribute within an input tag.
     */
    private static final String INPUT_PATTERN_STRING    = "<input.*?name=\"(.*?)\".*?value=\"(.*?)\".*?>";

    /**
     * Logger tag
     */
    private static final String LOG_TAG = "WLANPORTAL-iWifi";

    private static IWifiPortal2 instance = null;

    private String portalUrl        = null;
    private String requestQuery     = null;
    /**
     * Empty until logout() replaces it with DEFAULT_API_BASE.
     */
    private String apiBase          = "";
    /**
     * Upper-cased copy of the form's "mac" input; used by login, logout and getPortalInfo.
     */
    private String userMac          = "";
    /**
     * Set only from a successful login reply; logout falls back to it when the session store has
     * no token.
     */
    private String token            = "";
    private String deviceType       = "android";
    private String mobile           = "13000000000";
    private String source           = "YOUR_SOURCE_ID";
    private String appKey           = "YOUR_APP_KEY";

    /**
     * Written by both handleLoginResponse and isSuccess, so it reflects whichever request ran
     * last.
     */
    private AuthStatus loginResult  = AuthStatus.Failed;

    private Pattern formPattern     = null;
    private Pattern inputPattern    = null;

    /**
     * Appended as the last field of every signature's plain text.
     */
    private static final String signSecret      = Crypto.decode(new byte[]{(byte) 0xb9, (byte) 0x15, (byte) 0xbd, (byte) 0x38, (byte) 0x1d, (byte) 0x30, (byte) 0x30, (byte) 0x98, (byte) 0x93, (byte) 0xd6});

    private IWifiPortal2() {
        formPattern = Pattern.compile(FORM_PATTERN_STRING, Pattern.CASE_INSENSITIVE);
        inputPattern = Pattern.compile(INPUT_PATTERN_STRING, Pattern.CASE_INSENSITIVE);
    }

    /**
     * 999 is the fallback for a non-JSON body or a missing integer "code"; codeToResult turns it
     * into Failed.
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
     * Explicit 0 and any unlisted code both give Failed; for example 404 gives TokenError and 407
     * gives MobileBlacklist.
     */
    private static AuthStatus codeToResult(int code) {
        AuthStatus result = AuthStatus.Failed;
        switch (code) {
            case 200:
                result = AuthStatus.Success;
                break;
            case 0:
                result = AuthStatus.Failed;
                break;
            case 1:
                result = AuthStatus.InvalidIp;
                break;
            case 300:
                result = AuthStatus.AuthenTimeout;
                break;
            case 400:
                result = AuthStatus.ParamIncorrect;
                break;
            case 404:
                result = AuthStatus.TokenError;
                break;
            case 500:
                result = AuthStatus.SystemFailure;
                break;
            case 407:
                result = AuthStatus.MobileBlacklist;
                break;
            case 408:
                result = AuthStatus.VerificationCodeError;
                break;
            default:
                result = AuthStatus.Failed;
                break;
        }
        return result;
    }

    /**
     * Double-checked locking, so the regexes are compiled once even if the first calls race.
     */
    public static IWifiPortal2 getInstance() {
        if (null == instance) {
            synchronized (IWifiPortal2.class) {
                if (null == instance) {
                    instance = new IWifiPortal2();
                }
            }
        }
        return instance;
    }

    private static String buildSign(String action, String appKey, String deviceType, String mobileNumber, String source) {
        DeviceInfo devInfo = DeviceInfo.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(action);
        sb.append("|").append(appKey);
        sb.append("|").append(mobileNumber);
        sb.append("|").append(devInfo.getIpAddress());
        sb.append("|").append(source);
        sb.append("|").append(deviceType);
        sb.append("|").append(signSecret);
        String signPlainText = sb.toString();
        return Crypto.sign(signPlainText.getBytes(), Constants.SIGN_KEY);
    }

    /**
     * Only the first matching form is read. portalUrl is set to its action even when the required
     * inputs are missing, but true is returned only when mac, brasIp and nasportId are all found.
     */
    private boolean parsePortalForm(String html) {
        boolean ret = false;
        try {
            boolean macFound = false;
            boolean brasIpFound = false;
            boolean portIdFound = false;

            Matcher formMatcher = formPattern.matcher(html);
            if (formMatcher.find()) {

                //Parse portal URL.
                portalUrl = formMatcher.group(1);

                //Parse portal params.
                Map<String, String> map = new HashMap<String, String>();
                String body = formMatcher.group(2);
                Matcher inputMatcher = inputPattern.matcher(body);
                while (inputMatcher.find()) {
                    String key = inputMatcher.group(1);
                    String value = inputMatcher.group(2);
                    // Input names match case-insensitively, and every input, including unchecked
                    // ones, is copied into the POST map under its original name.
                    if (key.equalsIgnoreCase("mac")) {
                        userMac = value.toUpperCase();
                        macFound = true;
                    } else if (key.equalsIgnoreCase("brasIp")) {
                        brasIpFound = true;
                    } else if (key.equalsIgnoreCase("nasportId")) {
                        portIdFound = true;
                    }
                    map.put(key, value);
                }

                //Replace with new URL
                if (brasIpFound && portIdFound && macFound) {
                    portalUrl = DEFAULT_API_BASE + ONLINE_PATH;

                    //Build POST data
                    map.put("appkey", appKey);
                    map.put("source", source);
                    map.put("stype", deviceType);
                    map.put("mobile", mobile);
                    map.put("mac", userMac);
                    map.put("ip", DeviceInfo.getInstance().getIpAddress());
                    map.put("sign", buildSign("online_wifi", appKey, deviceType, mobile, source));

                    requestQuery = buildQuery(map, true);
                    ret = true;
                }
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * A 200 reply without a "token" throws inside the try, so this returns false while loginResult
     * stays Success.
     */
    private boolean handleLoginResponse(String body) {
        boolean ret = false;
        try {
            int code = parseCode(body);
            loginResult = codeToResult(code);
            if (loginResult == AuthStatus.Success) {
                JSONObject json = DeviceUtils.parseJson(body);
                token = json.getString("token");
                ret = true;
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Same code check as handleLoginResponse but without requiring a token; used for the logout
     * reply.
     */
    private boolean isSuccess(String body) {
        boolean ret = false;
        try {
            int code = parseCode(body);
            loginResult = codeToResult(code);
            if (loginResult == AuthStatus.Success) {
                ret = true;
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public final Result logout() {
        Result result = Result.Failed;
        try {
            // Falls back to the default API base when no base has been set.
            if (null == apiBase || apiBase == "") {
                apiBase = DEFAULT_API_BASE;
            }

            HashMap cookies = PortalBase.getSessionStore().loadSession(DeviceInfo.getInstance().getCurrentSsid(), DeviceInfo.getInstance().getCurrentBssid());
            Map<String, String> map = new HashMap<String, String>();
            map.put("appkey", appKey);
            map.put("source", source);
            map.put("stype", deviceType);
            map.put("mobile", mobile);
            // Values saved in the session store for the current SSID and BSSID take precedence
            // over the fields left by the last login.
            map.put("mac", cookies.containsKey("mac") ? (String) cookies.get("mac") : userMac);
            map.put("ip", DeviceInfo.getInstance().getIpAddress());
            map.put("token", cookies.containsKey("token") ? (String) cookies.get("token") : token);
            // Signed with the "offline_wifi" action; the rest of the signed fields match the login
            // signature.
            map.put("sign", buildSign("offline_wifi", appKey, deviceType, mobile, source));
            requestQuery = buildQuery(map, true);
            // Overwrites the login portalUrl and requestQuery, so a later login must parse the
            // form again.
            portalUrl = apiBase + OFFLINE_PATH;

            //Send logout request
            HttpResponse response = request(portalUrl, Constants.HTTP_POST, requestQuery, Constants.DEFAULT_USER_AGENT, false);
            String body = response.getBody();

            // Logs the endpoint and raw reply at verbose level.
            Log.v(LOG_TAG, "Http Request:\n" + portalUrl);
            Log.v(LOG_TAG, "HTTP Response:\n" + body);

            if (isSuccess(body)) {
                result = Result.Success;
            } else {
                result = Result.Failed;
            }
        } catch (Throwable e) {
        }
        return result;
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

    @Override
    public final Result login(String username, String password, LoginType loginType) {
        Result result = Result.Failed;
        try {
            AuthResponse response = authRequest(PortalBase.LOGIN_URL, Constants.DEFAULT_USER_AGENT, ACTION_GET, false);
            if (!response.redirected) {
                result = Result.AlreadyLogin;
            } else {
                String html = response.body;
                // Short-circuit order matters: the form is parsed only after a 200 status and a
                // "portal.jhtml" occurrence past offset 0. A failed parse stops the chain before
                // the POST is sent.
                if (!(response.statusCode == 200 && html.indexOf("portal.jhtml") > 0 && parsePortalForm(html))) {
                    result = Result.PortalLoginFailed;
                } else if (!handleLoginResponse(request(portalUrl, Constants.HTTP_POST, requestQuery, Constants.DEFAULT_USER_AGENT, false).getBody())) {
                    result = Result.PortalLoginFailed;
                } else {
                    result = Result.Success;
                }
            }
        } catch (SocketTimeoutException e) {
            result = Result.PortalTimeout;
        } catch (Throwable e) {
            result = Result.PortalLoginFailed;
        }
        return result;
    }

    @Override
    public final String getPortalInfo() {
        String parms = "";

        Map<String, String> map = new HashMap<String, String>();
        map.put("mac", userMac);
        map.put("token", token);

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
