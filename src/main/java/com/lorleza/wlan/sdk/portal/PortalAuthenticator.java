/*
 * Logs into a captive portal whose replies use XML-style tags. If the probe response contains a
 * LoginURL tag, that tag gives the form target. The stored credentials are posted there, and the
 * ResponseCode in the reply decides the result. On success the LogoffURL replaces portalUrl, so
 * logout can request it directly or fall back to the copy in the session store. Login outcomes
 * that carry a response code are sent to the report manager. One singleton holds portalUrl, the
 * form and the credentials, so each login overwrites the previous one's state.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.settings.Constants;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalAuthenticator extends PortalBase implements PortalBase.PortalCallback {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "WLANSDK";

    private static final String LOGIN_URL_TAG = "<LoginURL>";

    /**
     * The reluctant group captures text only up to the first closing tag, so only the first
     * LoginURL in a body is used.
     */
    private static final String LOGIN_URL_REGEX = "<LoginURL>(.*?)</LoginURL>";

    private static final String LOGOFF_URL_REGEX = "<LogoffURL>(.*?)</LogoffURL>";

    private static final String RESPONSE_CODE_REGEX = "<ResponseCode>(.*?)</ResponseCode>";

    private static final String RESPONSE_CODE_REGEX_2 = "<ResponseCode>(.*?)</ResponseCode>";

    private static volatile PortalAuthenticator instance = null;

    /**
     * Static, and replaced by generateNonce(25) whenever the singleton is constructed. From then
     * on, every request from this class uses that value instead of Constants.USER_AGENT.
     */
    private static String userAgent = Constants.USER_AGENT;

    /**
     * Holds the login form target after prepareLoginForm, and the logoff address after a
     * successful login.
     */
    private String portalUrl = null;

    private String loginForm = null;

    private String userName = "";

    private String password = "";

    private Pattern loginUrlPattern = null;

    private Pattern logoffUrlPattern = null;

    private Pattern responseCodePattern = null;

    private Pattern responseCodePatternAlt = null;

    private PortalAuthenticator() {
        loginUrlPattern = Pattern.compile(LOGIN_URL_REGEX);
        logoffUrlPattern = Pattern.compile(LOGOFF_URL_REGEX);
        responseCodePattern = Pattern.compile(RESPONSE_CODE_REGEX);
        responseCodePatternAlt = Pattern.compile(RESPONSE_CODE_REGEX_2);
        userAgent = generateNonce(25);
    }

    public static PortalAuthenticator getInstance() {
        if (instance == null) {
            synchronized (PortalAuthenticator.class) {
                if (instance == null) {
                    instance = new PortalAuthenticator();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the fixed domain only when the name has no "@": "user" becomes "user@" plus the domain,
     * while "user@example" is sent unchanged.
     */
    private static String appendDomain(String userName) {
        if (!userName.contains("@")) {
            userName += "@" + getDomain();
        }
        return userName;
    }

    /**
     * Returns false and leaves portalUrl and loginForm untouched when no LoginURL tag is found. It
     * must run after userName and password are set, because both go into the form.
     */
    private boolean prepareLoginForm(String responseBody) throws UnsupportedEncodingException {
        boolean ok = false;
        Matcher matcher = loginUrlPattern.matcher(responseBody);
        if (matcher.find()) {
            ok = true;
            portalUrl = matcher.group(1);

            Map<String, String> params = new HashMap<String, String>();
            params.put("button", "Login");
            params.put("FNAME", "0");
            params.put("OriginatingServer", "original+server+GET+URL");
            params.put("UserName", appendDomain(userName));
            params.put("Password", password);
            loginForm = buildQuery(params, true);
        }

        return ok;
    }

    private static String getDomain() {
        return "gzqiaojing.gewifi";
    }

    private boolean parseLogoffUrl(String body) {
        boolean success = true;
        Matcher matcher = logoffUrlPattern.matcher(body);
        if (matcher.find()) {
            portalUrl = matcher.group(1);
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public final Result logout() {
        Result result = Result.Failed;
        try{
            HashMap<String,String> sessionData = getSessionStore().loadSession(DeviceInfo.getInstance().getCurrentSsid(), DeviceInfo.getInstance().getCurrentBssid());
            // A URL already in memory wins. Otherwise the "portalUrl" entry saved in the session
            // for the current SSID and BSSID is used, or an empty string if there is none.
            portalUrl = DeviceUtils.isNotEmpty(portalUrl) ? portalUrl : (sessionData.containsKey("portalUrl")?sessionData.get("portalUrl") :"");
            AuthResponse response = request(portalUrl, Constants.GET, userAgent, true);
            String responseBody = response.getBody();
            Matcher matcher = responseCodePatternAlt.matcher(responseBody);
            // Response code 150 means logged off. A missing code, a non-numeric code or any
            // exception during the request leaves the result as Failed.
            if (matcher.find() && Integer.valueOf(matcher.group(1)) == 150) {
                result = Result.Success;
            } else {
                result = Result.Failed;
            }
        }catch(Throwable ex){
        }
        return result;
    }

    @Override
    public final Result logout(String portalInfo) {
        return requestLogout(portalInfo);
    }

    @Override
    public final Result login(String userName, String password) {
        // The two-argument login always reports Failed; the three-argument version does the actual
        // work.
        return Result.Failed;
    }

    @Override
    public final String getPortalInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same key that logout reads back from the session store.
        params.put("portalUrl", portalUrl);

        String data = "";
        try {
            // If buildQuery throws, the result stays an empty string.
            data = buildQuery(params, true);
        } catch (Throwable ignored) {
        }

        return data;
    }

    @Override
    public final boolean supportsAutoLogin() {
        return true;
    }

    @Override
    public final Result login(String userName, String password, LoginType loginType) {
        Result result = Result.PortalLoginFailed;
        this.userName = userName;
        this.password = password;

        try {
            // Checks if we are not already online
            String responseMessage = null;
            AuthResponse response = request(CHECK_URL, userAgent, EMPTY_BODY, true);
            // When the probe reports no success, the device is treated as already online and
            // nothing else is tried.
            if (!response.success) {
                return Result.AlreadyLogin;
            } else {
                responseMessage = response.body;
            }

            // find login url
            if (responseMessage.contains(LOGIN_URL_TAG) && prepareLoginForm(responseMessage)) {
                responseMessage =
                        request(portalUrl, Constants.POST, loginForm, userAgent, true)
                                .getBody();

                Matcher matcher = responseCodePattern.matcher(responseMessage);
                if (matcher.find()) {
                    int code = Integer.valueOf(matcher.group(1));
                    // Code 50 is success, and any other numeric code is treated as an account
                    // error. Both outcomes are reported together with the code.
                    if (code == 50) {
                        result = Result.Success;
                        matcher = logoffUrlPattern.matcher(responseMessage);
                        if (matcher.find()) {
                            // Keeps the login URL in portalUrl if the reply has no LogoffURL.
                            portalUrl = matcher.group(1);
                        }
                        ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.Success,
                                DeviceInfo.getInstance().getIpAddress(), null, userName, loginType,
                                portalUrl, code, true);
                    } else {
                        result = Result.AccountError;
                        ReportManager.getInstance().reportLogin(System.currentTimeMillis(), Result.AccountError,
                                DeviceInfo.getInstance().getIpAddress(), null, userName, loginType,
                                portalUrl, code, true);
                    }
                } else {
                    result = Result.PortalLoginFailed;
                }
            }
        } catch (SocketTimeoutException e) {
            // A timeout maps to PortalTimeout. Other exceptions, including a non-numeric
            // ResponseCode, keep the result reached so far.
            result = Result.PortalTimeout;
        } catch (Throwable e) {
        }

        return result;
    }
}
