/*
 * Authenticates against a REST portal where every call is a GET carrying a signed query. login
 * probes the default server's auth path. From the redirect page, parseRedirect takes the AC name,
 * AC IP, user IP, user MAC and AP MAC, fetches a server timestamp, signs a sorted parameter map
 * that includes the credentials, and leaves the final URL in requestUrl for login to fetch. logout
 * does the same with the go-offline action, using the session saved for the current network or the
 * last login's fields. Replies pass through parseCode and toResult, which accept an errorResponse
 * code or a success-shaped body and record lastResult.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 签名验证Portal协议客户端
 */
public class SignedRestPortalClient extends PortalBase implements PortalBase.PortalCallback {

    private static final String LOG_TAG = "WLANSDK";

    private static final String EMPTY_STRING = "";

    private static final String API_BASE_URL = "https://api.portal-b.example/rest";

    /**
     * Decoded once at class load; the id is both signed into the request and sent as appId.
     */
    private static final String APP_ID = Crypto.decodeBytes(new byte[]{});

    /**
     * Used only inside buildSign, wrapped around the serialized parameters; it is never sent as a
     * parameter.
     */
    private static final String APP_SECRET = Crypto.decodeBytes(new byte[]{});

    private static SignedRestPortalClient INSTANCE = null;

    /**
     * Last URL built. fetchTimestamp also overwrites it, so parseRedirect and logout must rebuild
     * it after fetching the timestamp and before the real request.
     */
    private String requestUrl = null;

    private String username = "";

    private String userIp = "";

    private String userMac = "";

    /**
     * Set by login and copied by parseRedirect into the signed query string, so it travels in the
     * request URL.
     */
    private String password = "";

    private Pattern pattern = null;

    /**
     * AC and AP values from the last parsed redirect; logout and getPortalInfo fall back to them.
     */
    private String acIp = "";

    private String acName = "";

    private String apMac = "";

    /**
     * Status of the latest reply, overwritten by each parseResult call.
     */
    private AuthStatus lastResult = AuthStatus.Failed;

    /**
     * Action names sent as the "action" parameter; the timestamp action is fetched before each
     * signed request.
     */
    private static final String ACTION_GET_TIMESTAMP = "getTimestampAction";

    private static final String ACTION_USER_AUTH = "userAuthAction";

    private static final String ACTION_USER_GO_OFFLINE = "userGoOfflineAction";

    private static final String VERSION = "1.0";

    private SignedRestPortalClient() {
        try {
            pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
        }
    }

    /**
     * An errorResponse.code takes priority, so {"errorResponse":{"code":"3"}} gives 3. Otherwise
     * it returns 0 for an auth reply with startTime or an offline reply with isSuccess true, and
     * 999 for anything else, including a parse error.
     */
    private static int parseCode(String text) {
        int result = 999;
        try {
            if (DeviceUtils.isJson(text)) {
                JSONObject object = DeviceUtils.parseJson(text);
                if (object.has("errorResponse") &&
                        object.getJSONObject("errorResponse")
                                .has("code")) {
                    result = Integer.valueOf(
                            object.getJSONObject("errorResponse")
                                    .getString("code"));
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
     * Maps codes 0 to 4 to specific statuses; the 999 default and any other code become Failed.
     */
    private static AuthStatus toResult(final int code) {
        AuthStatus status;
        switch (code) {
            case 0:
                status = AuthStatus.Success;
                break;
            case 1:
                status = AuthStatus.ParamShortage;
                break;
            case 2:
                status = AuthStatus.ParamIncorrect;
                break;
            case 3:
                status = AuthStatus.AuthenRefuse;
                break;
            case 4:
                status = AuthStatus.AccountError;
                break;
            default:
                status = AuthStatus.Failed;
                break;
        }
        return status;
    }

    /**
     * Double-checked creation under the class lock so concurrent first callers get one instance.
     */
    public static SignedRestPortalClient getInstance() {
        if (null == INSTANCE) {
            synchronized (SignedRestPortalClient.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SignedRestPortalClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * GETs address?action=getTimestampAction and returns the JSON "timestamp" field as text. On
     * non-JSON, a missing field or any error it returns EMPTY_STRING, which both callers test for
     * before signing.
     */
    private String fetchTimestamp(final String address) {
        String result = EMPTY_STRING;
        // This overwrites the shared requestUrl, which is why callers rebuild it afterwards.
        requestUrl = address
                + "?action=" + ACTION_GET_TIMESTAMP;
        try {
            final AuthResponse response = request(requestUrl,
                    Constants.HTTP_GET, Constants.USER_AGENT, false);
            final String text = response.getText();
            if (DeviceUtils.isJson(text)) {
                if (DeviceUtils.parseJson(text).has("timestamp")) {
                    result = DeviceUtils.parseJson(text).optString("timestamp");
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Returns true only for a Success mapping; lastResult keeps the detailed status, such as
     * AuthenRefuse for code 3.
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
     * Serializes the map with buildQuery(params, false) and strips "&" and "=", turning
     * action=x&timestamp=1 into actionxtimestamp1. It then wraps the result in APP_ID and
     * APP_SECRET, signs it with Constants.ENCRYPT_KEY and upper-cases it. Callers must call this
     * before adding sign and appId, so neither is part of the signed text.
     */
    private static String buildSign(final Map<String, String> params)
            throws UnsupportedEncodingException {
        final String query = buildQuery(params, false).replace("&", EMPTY_STRING)
                .replace("=", EMPTY_STRING)
                .replace(EMPTY_STRING, ":");
        return Crypto.sign(APP_ID + query + APP_SECRET, Constants.ENCRYPT_KEY)
                .toUpperCase();
    }

    /**
     * Accepts the redirect when wlanacname is present, or when AC IP, user IP, user MAC and AP MAC
     * are all present. For example, a query with only wlanacname=AC1 passes and leaves the other
     * fields at their earlier values. It returns false on no match, a missing value, an empty
     * timestamp or any exception.
     */
    private boolean parseRedirect(final String text) {
        boolean success = true;
        final Matcher matcher = pattern.matcher(text);
        boolean found = matcher.find();
        if (found) {
            try {
                String queryParams = matcher.group(3);
                String[] pairs = queryParams.split("&");
                boolean hasAcName = false, hasUserIp = false, hasApMac = false, hasUserMac = false, hasAcIp = false;
                for (String pair : pairs) {
                    String[] keyValues = pair.split("=");
                    if (2 == keyValues.length) {
                        String key = keyValues[0].trim();
                        String value = keyValues[1].trim();
                        if (key.equals("wlanacname")
                                && key.length() > 0) {
                            acName = value;
                            hasAcName = true;
                        } else if (key.equals("wlanacip")
                                && key.length() > 0) {
                            acIp = value;
                            hasAcIp = true;
                        } else if (key.equals("vslanusermac")
                                && key.length() > 0) {
                            userMac = value;
                            hasUserMac = true;
                        } else if (key.equals("vslanuserip")
                                && key.length() > 0) {
                            userIp = value;
                            hasUserIp = true;
                        } else if (key.equals("apmac")
                                && key.length() > 0) {
                            apMac = value;
                            hasApMac = true;
                        }
                    }
                }
                // The timestamp is fetched only after the redirect qualifies, and it must be in
                // the map before the signature is computed.
                if (hasAcName || (hasAcIp && hasUserIp && hasUserMac && hasApMac)) {
                    final String timestamp = fetchTimestamp(API_BASE_URL);
                    if (timestamp.equals(EMPTY_STRING)) {
                        success = false;
                    } else {
                        // TreeMap iterates keys in sorted order no matter how they were inserted,
                        // which fixes the parameter order of the signed text.
                        Map<String, String> params = new TreeMap<String, String>();
                        params.put("action", ACTION_USER_AUTH);
                        params.put("timestamp", timestamp);
                        params.put("version", VERSION);
                        params.put("", acIp);
                        params.put("acName", acName);
                        params.put("username", username);
                        params.put("apMac", apMac);
                        params.put("password", password);
                        params.put("userIp", userIp);
                        params.put("userMac", userMac);
                        // The signature covers every entry put so far; appId is added after it, so
                        // it is sent but not signed.
                        params.put("sign", buildSign(params));
                        params.put("appId", APP_ID);
                        requestUrl = API_BASE_URL
                                + "?"
                                + buildQuery(params, false)
                                .replace(EMPTY_STRING,
                                        ":");
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    private static String buildActionUrl(final String address, final String action) {
        return address + "?action=" + action;
    }

    /**
     * Fetches a fresh timestamp first and returns Failed if none arrives. It then signs a
     * go-offline query from saved session values, falling back to the last login's fields, and
     * judges the GET reply with parseResult. Any exception yields Failed.
     */
    @Override
    public final Result logout() {
        Result result = Result.Failed;
        try {
            final String timestamp = fetchTimestamp(API_BASE_URL);
            if (timestamp.equals(EMPTY_STRING)) {
                result = Result.Failed;
            } else {

                Map<String, String> saved =
                        PortalBase.getSessionStore().loadSession(DeviceInfo.getInstance().getCurrentSsid(),
                                DeviceInfo.getInstance().getCurrentBssid());

                Map<String, String> params = new TreeMap<String, String>();
                params.put(
                        "action", ACTION_USER_GO_OFFLINE);
                params.put("timestamp", timestamp);
                params.put("",
                        (saved.containsKey("") ?
                                saved.get("") : acIp));
                params.put("version", VERSION);
                params.put("userIp",
                        saved.containsKey("userIp") ?
                                saved.get("userIp") : userIp);
                params.put("userMac",
                        saved.containsKey("userMac") ?
                                saved.get("userMac") : userMac);
                params.put("sign", buildSign(params));
                params.put("appId", APP_ID);

                // Rebuilt here because fetchTimestamp replaced requestUrl with the timestamp URL.
                requestUrl = API_BASE_URL
                        + "?"
                        + buildQuery(params, false).replace(EMPTY_STRING, ":");

                final AuthResponse response = request(requestUrl,
                        Constants.HTTP_GET, Constants.USER_AGENT, false);

                final boolean success = parseResult(response.getText());
                if (success) {
                    result = Result.Success;
                }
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
     * Probes the default server's auth path and parses the redirect, which builds the signed URL,
     * then GETs it. It returns AlreadyLogin when the probe is not flagged successful,
     * PortalTimeout on a socket timeout, and PortalLoginFailed for other failures.
     */
    @Override
    public final Result login(final String username,
                              final String password,
                              final LoginType loginType) {

        // Must be set before parseRedirect, which copies both into the signed parameters.
        this.username = username;
        this.password = password;

        Result result = Result.Failed;
        try {
            final AuthResponse response =
                    request(ServerApi.getInstance().getDefaultServerUrl() + "/"
                                    + Constants.AUTH_PATH,
                            Constants.USER_AGENT, ServerApi.redirectMarkers);

            if (!response.success) {
                result = Result.AlreadyLogin;
            } else {
                final String text = response.text;
                final boolean success = parseRedirect(text);
                if (success) {
                    // The full request URL carries the password, so only the endpoint is logged
                    Log.v(LOG_TAG,
                            "Http Request:\n" + API_BASE_URL);
                    Log.v(LOG_TAG,
                            "HTTP Response:\n" + text);

                    // requestUrl here is the signed auth URL that parseRedirect built after its
                    // timestamp fetch.
                    final AuthResponse response1 =
                            request(requestUrl,
                                    Constants.HTTP_GET, Constants.USER_AGENT, false);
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
     * Returns acIp, userIp and userMac as a query string from the one-argument buildQuery, or
     * empty text if that throws.
     */
    @Override
    public final String getPortalInfo() {
        if (acIp.equals(EMPTY_STRING)) {
            acIp = "";
        }
        String params = EMPTY_STRING;
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("", acIp);
        keyValues.put("userIp", userIp);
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
