/*
 * Logs the device on and off a portal that signs a BAS name and a user MAC. login probes a fixed
 * URL. When the probe is intercepted, parseRedirect takes basname and usermac from the page and
 * fills the shared fields basName, userMac, signedQuery and portalUrl, and login then POSTs
 * signedQuery to the online endpoint. logout rebuilds the same signed form from the session saved
 * for the current SSID and BSSID, or else from the fields left by the last login, and POSTs it to
 * the offline endpoint. Both paths judge the JSON reply through parseResult, which also records
 * lastResult in the one shared instance.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 基于BAS名称与MAC签名的Portal认证客户端
 */
public class SignedPortalClient
        extends PortalBase implements PortalBase.PortalCallback {
    private static final String LOG_TAG = "WLANSDK";

    private static final String EMPTY_STRING = "";

    private static final String AUTH_BASE_URL = "http://auth.portal-a.example/thirdapp";

    private static final String ONLINE_PATH = "/onLine.json";

    private static final String OFFLINE_PATH = "/offLine.json";

    private static final String CENTER_ID = "6";

    /**
     * Single instance created on the first getInstance call, so every field below is state shared
     * by all callers.
     */
    private static SignedPortalClient INSTANCE = null;

    /**
     * Endpoint of the request just built: the online path after a parsed redirect, the offline
     * path during logout.
     */
    private String portalUrl = null;

    /**
     * Form body holding the buildSign signature plus its fields; written by parseRedirect and
     * logout, then posted as the request body.
     */
    private String signedQuery = null;

    /**
     * Stored by login and read back only by getPortalInfo; it is not part of the signed form.
     */
    private String username = "";

    private Pattern redirectPattern = null;

    /**
     * Values from the last parsed redirect; logout and getPortalInfo fall back to them when no
     * saved session value exists.
     */
    private String basName = "";
    private String userMac = "";

    /**
     * Status of the most recent reply, overwritten by every parseResult call, successful or not.
     */
    private AuthStatus lastResult = AuthStatus.Failed;

    private static final String EMPTY_TEXT = "";

    private SignedPortalClient() {
        try {
            redirectPattern =
                    Pattern.compile("", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the numeric "code" field when present, 0 when the body has an auth startTime or a
     * true offline isSuccess, and 999 otherwise. For example, {"code":"1"} gives 1, because "code"
     * is checked before the success shapes.
     */
    private static int parseCode(String text) {
        int result = 999;
        try {
            if (DeviceUtils.isJson(text)) {
                JSONObject object = DeviceUtils.parseJson(text);
                if (object.has("code")) {
                    // A non-numeric code throws NumberFormatException, which is caught below and
                    // leaves the 999 default.
                    result = Integer.valueOf(object.getString("code"));
                } else if ((object.has("userAuthActionResponse") && object
                        .getJSONObject("userAuthActionResponse").has(
                                "startTime")) || (object.has(
                        "userGoOfflineActionResponse") && object
                        .getJSONObject("userGoOfflineActionResponse").getBoolean(
                                "isSuccess"))) {
                    result = 0;
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static SignedPortalClient getInstance() {
        if (null == INSTANCE) {
            synchronized (SignedPortalClient.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SignedPortalClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Maps 0 to Success and 1 to ParamIncorrect; every other code, including the 999 default from
     * parseCode, becomes Failed.
     */
    private static AuthStatus toResult(final int code) {
        AuthStatus status;

        if (code == 0) {
            status = AuthStatus.Success;
        } else {
            switch (code) {
                case 1:
                    status = AuthStatus.ParamIncorrect;
                    break;
                default:
                    status = AuthStatus.Failed;
                    break;
            }
        }

        return status;
    }

    /**
     * Returns true only when the code maps to Success, and it updates lastResult on every path
     * except an exception.
     */
    private boolean parseResult(final String text) {
        boolean success = true;
        try {
            final int code = parseCode(text);
            lastResult = toResult(code);
            if (lastResult != AuthStatus.Success) {
                success = false;
            }
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * Reads group 3 of the redirect match as a query string and keeps only pairs with exactly one
     * "=". For example, "basname=B1&usermac=AA" sets basName to B1 and userMac to AA, while "flag"
     * or "a=b=c" is skipped. It returns false when there is no match, when a required value is
     * missing, or when anything throws.
     */
    private boolean parseRedirect(final String text) {
        boolean success = true;
        final Matcher matcher = redirectPattern.matcher(text);
        if (matcher.find()) {
            try {
                final String queryParams = matcher.group(3);
                final String[] pairs =
                        queryParams.split("&");
                boolean hasBasName = false;
                boolean hasUserMac = false;
                for (String pair : pairs) {
                    String[] keyValues = pair.split("=");
                    if (2 == keyValues.length) {
                        final String key = keyValues[0].trim();
                        final String value = keyValues[1].trim();
                        // Keys match case-sensitively after trimming; a repeated key overwrites
                        // the earlier value.
                        if (key.equals("basname") && key.length() > 0) {
                            basName = value;
                            hasBasName = true;
                        } else if (key.equals("usermac") && key.length() > 0) {
                            userMac = value;
                            hasUserMac = true;
                        }
                    }
                }

                // Fall back to the device MAC when the portal did not pass one
                if (null == userMac || userMac.trim().equals(EMPTY_STRING)) {
                    userMac = DeviceInfo.getInstance().getMacAddress();
                    hasUserMac = true;
                }
                // userMac is a field, so a blank value triggers the device-MAC fallback above, but
                // a value left from an earlier login does not set hasUserMac.
                if (hasBasName && hasUserMac) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The signature covers only basname and user MAC; user_ip and center_id travel
                    // beside it unsigned.
                    params.put("sign", buildSign(basName, userMac));
                    params.put("basname", basName);
                    params.put("user_ip",
                            DeviceInfo.getInstance().getIpAddress());
                    params.put("user_mac", userMac);
                    params.put("center_id", CENTER_ID);
                    signedQuery = buildQuery(params, true);

                    portalUrl = AUTH_BASE_URL + ONLINE_PATH;
                } else {
                    success = false;
                }
            } catch (Throwable e) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Joins basName and userMac with a bar, signs that with Constants.SIGN_KEY, then signs the
     * result again with the same key; for B1 and AA the output is sign(sign("B1|AA")).
     */
    private static String buildSign(String basName, String userMac) {
        return Crypto.sign(Crypto.sign(EMPTY_STRING + basName + "|" + userMac, Constants.SIGN_KEY),
                Constants.SIGN_KEY);
    }

    /**
     * Uses values saved for the current SSID/BSSID first, then the fields from the last login, so
     * the offline form matches the one used to log in. Any exception is swallowed and yields
     * Failed.
     */
    @Override
    public final Result logout() {
        Result result = Result.Failed;
        try {
            Map<String, String> saved = PortalBase.getSessionStore()
                    .loadSession(DeviceInfo.getInstance().getCurrentSsid(),
                            DeviceInfo.getInstance().getCurrentBssid());

            Map<String, String> params = new HashMap<String, String>();
            params.put("sign", buildSign(
                    (saved.containsKey("") ?
                            saved.get("") : basName),
                    saved.containsKey("userMac") ?
                            saved.get("userMac") : userMac));
            params.put("basname", saved.containsKey("") ?
                    saved.get("") : basName);
            params.put("user_ip", DeviceInfo.getInstance().getIpAddress());
            params.put("user_mac",
                    saved.containsKey("userMac") ?
                            saved.get("userMac") : userMac);
            params.put("center_id", CENTER_ID);

            signedQuery = buildQuery(params, true);

            portalUrl = AUTH_BASE_URL + OFFLINE_PATH;

            final AuthResponse response = request(portalUrl,
                    Constants.HTTP_POST, signedQuery, Constants.USER_AGENT, false);
            // Success is judged only from the JSON body; for example,
            // userGoOfflineActionResponse.isSuccess true makes parseCode return 0.
            final boolean success = parseResult(response.getText());
            if (success) {
                result = Result.Success;
            }
        } catch (Throwable e) {
        }
        return result;
    }

    @Override
    public final Result logout(String portalInfo) {
        return requestLogout(portalInfo);
    }

    /**
     * This overload always fails; callers must use the one that takes a LoginType.
     */
    @Override
    public final Result login(String username,
                                         String password) {
        return Result.Failed;
    }

    /**
     * Probes, parses the redirect, then POSTs the signed form. It returns AlreadyLogin when the
     * probe is not flagged successful, PortalLoginFailed on a parse or auth failure, and
     * PortalTimeout on a socket timeout.
     */
    @Override
    public final Result login(final String username,
                              final String password,
                              final LoginType loginType) {

        this.username = username;

        Result result = Result.Failed;
        try {
            final AuthResponse response =
                    request(PROBE_URL, Constants.USER_AGENT, REDIRECT_MARKERS, false);

            if (!response.success) {
                result = Result.AlreadyLogin;
            } else {
                final String text = response.text;
                final boolean success = parseRedirect(text);
                if (success) {
                    Log.v(LOG_TAG,
                            "Http Request:\n" + portalUrl);
                    Log.v(LOG_TAG,
                            "HTTP Response:\n" + text);

                    // Depends on portalUrl and signedQuery just set by parseRedirect, so the order
                    // of these steps cannot change.
                    final AuthResponse response1 =
                            request(portalUrl,
                                    Constants.HTTP_POST, signedQuery, Constants.USER_AGENT, false);
                    final boolean success1 = parseResult(response1.getText());
                    if (success1) {
                        result = Result.Success;
                    } else {
                        result = Result.PortalLoginFailed;
                    }
                } else {
                    result = Result.PortalLoginFailed;
                }
            }
        } catch (SocketTimeoutException e) {
            result = Result.PortalTimeout;
        } catch (Throwable e) {
            result = Result.PortalLoginFailed;
        }
        return result;
    }

    /**
     * Packs basname, username, current IP and MAC with the one-argument buildQuery; it returns
     * empty text if that throws.
     */
    @Override
    public final String getPortalInfo() {
        String params = EMPTY_TEXT;
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("basname", basName);
        keyValues
                .put("username", username);
        keyValues.put("userIp", DeviceInfo.getInstance().getIpAddress());
        keyValues.put("userMac", userMac);
        try {
            params = buildQuery(keyValues);
        } catch (Throwable e) {
        }
        return params;
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }

}
