/*
 * Authenticates through a gateway portal with a time-based token. login probes PROBE_URL. On a
 * redirect, parseRedirect extracts gw_address and gw_port, stamps the current Unix time in
 * seconds, builds a form with a double-signed token and points redirectUrl at the online endpoint.
 * login POSTs that form, and checkResponse reads allow or forb from the JSON. On success a second
 * POST with a null body goes to redirectUrl, which parseAllow may have replaced with the server's
 * "url". logout repeats this against the offline endpoint, using saved session values or the last
 * gateway.
 */
package com.lorleza.wlan.sdk.portal;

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
 * 基于网关地址与时间令牌的Portal认证客户端
 */
public class TokenPortalClient
        extends PortalBase implements PortalBase.PortalCallback {

    private static final String LOG_TAG = "WLANSDK";

    private static final String EMPTY_STRING = "";

    private static final String LOGIN_URL = "http://ap.portal-c.example/index.php/api/login";

    private static final String SIGN_PREFIX = "110";

    private static final String DEFAULT_TEXT = "";

    private static final String DEFAULT_VALUE = "";

    private static final String ONLINE_SUFFIX = "/online";

    private static final String OFFLINE_SUFFIX = "/offline";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile TokenPortalClient INSTANCE = null;

    /**
     * Unix seconds as decimal text, regenerated on each redirect parse and each logout; the same
     * value feeds both the token and the "time" field.
     */
    private String timestamp = DEFAULT_TEXT;

    /**
     * Gateway address and port from the last parsed redirect; logout and getPortalInfo fall back
     * to them.
     */
    private String gwAddress = DEFAULT_VALUE;

    private String gwPort = DEFAULT_VALUE;

    /**
     * First the online or offline endpoint, then replaced by the server's "url" when a reply
     * allows access.
     */
    private String redirectUrl = null;

    /**
     * Posted form body; getPortalInfo overwrites it with the unsigned gateway query, so each
     * request path rebuilds it first.
     */
    private String queryParams = null;

    private Pattern redirectPattern = null;

    private AuthStatus lastResult = AuthStatus.Failed;

    private TokenPortalClient() {
        try {
            redirectPattern =
                    Pattern.compile("", Pattern.CASE_INSENSITIVE);
        } catch (Throwable e) {
        }
    }

    private static AuthStatus toResult(final String code) {
        return code.equals("1") ? AuthStatus.Success : AuthStatus.Failed;
    }

    public static TokenPortalClient getInstance() {
        if (null == INSTANCE) {
            synchronized (TokenPortalClient.class) {
                if (null == INSTANCE) {
                    INSTANCE = new TokenPortalClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns "allow", else "forb", else "0". With {"allow":"1","url":"U"} it returns "1" and sets
     * redirectUrl to U. If "url" is missing, the getString throw is caught and "1" is still
     * returned with redirectUrl unchanged.
     */
    private String parseAllow(final String text) {
        String allow = "0";
        try {
            if (DeviceUtils.isJson(text)) {
                JSONObject object = DeviceUtils.parseJson(text);
                if (object.has("allow")) {
                    allow = object.getString("allow");
                } else if (object.has("forb")) {
                    allow = object.getString("forb");
                }
                if (allow.equals("1")) {
                    redirectUrl = object.getString("url");
                }
            }
        } catch (Throwable e) {
        }
        return allow;
    }

    /**
     * True only when parseAllow yields "1"; lastResult records Success or Failed accordingly.
     */
    private boolean checkResponse(final String text) {
        boolean success = true;
        try {
            String allow = parseAllow(text);
            lastResult = allow.equals("1") ? AuthStatus.Success : AuthStatus.Failed;
            if (lastResult != AuthStatus.Success) {
                success = false;
            }
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * Builds the text from SIGN_PREFIX, a bar and the timestamp twice with EMPTY_STRING between
     * them, signs it with Constants.SIGN_KEY and signs the result again; for timestamp 100 the
     * text begins "110|100".
     */
    private static String buildToken(final String timestamp) {
        return Crypto.sign(Crypto.sign(SIGN_PREFIX
                + "|" + timestamp + EMPTY_STRING + timestamp + EMPTY_STRING,
                Constants.SIGN_KEY), Constants.SIGN_KEY);
    }

    /**
     * Requires both gw_address and gw_port among pairs with exactly one "="; for example,
     * "gw_address=G&gw_port=2060" passes, while a query with only one of them returns false.
     */
    private boolean parseRedirect(final String text) {
        boolean success = true;
        final Matcher matcher = redirectPattern.matcher(text);
        if (matcher.find()) {
            try {
                final String query = matcher.group(3);
                final String[] pairs = query.split("&");
                boolean hasGwAddress = false;
                boolean hasGwPort = false;
                for (String pair : pairs) {
                    final String[] keyValues = pair.split("=");
                    if (2 == keyValues.length) {
                        final String key = keyValues[0].trim();
                        final String value = keyValues[1].trim();
                        if (key.equals("gw_address")
                                && key.length() > 0) {
                            gwAddress = value;
                            hasGwAddress = true;
                        } else if (key.equals("gw_port")
                                && key.length() > 0) {
                            gwPort = value;
                            hasGwPort = true;
                        }
                    }
                }
                if (hasGwAddress && hasGwPort) {
                    // Integer division drops the milliseconds, so 1234567 ms becomes "1234".
                    timestamp = String.valueOf(System.currentTimeMillis() / 1000);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("", gwAddress);
                    params.put("port", gwPort);
                    params.put("token", buildToken(timestamp));
                    params.put("time", timestamp);
                    queryParams = buildQuery(params, true);

                    redirectUrl = LOGIN_URL + ONLINE_SUFFIX;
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
     * Builds a fresh timestamp and token on each call, because the token is bound to the time
     * field sent beside it.
     */
    @Override
    public final Result logout() {
        Result result = Result.Failed;
        try {
            timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            Map<String, String> saved = PortalBase.getSessionStore()
                    .loadSession(DeviceInfo.getInstance().getCurrentSsid(),
                            DeviceInfo.getInstance().getCurrentBssid());

            Map<String, String> params = new HashMap<String, String>();
            params.put("",
                    saved.containsKey("") ?
                            saved.get("") : gwAddress);
            params.put("port",
                    saved.containsKey("port") ?
                    saved.get("port") : gwPort);
            params.put("token", buildToken(timestamp));
            params.put("time", timestamp);

            queryParams = buildQuery(params, true);

            redirectUrl = LOGIN_URL + OFFLINE_SUFFIX;

            final AuthResponse response = request(redirectUrl,
                    Constants.HTTP_POST, queryParams,
                    Constants.USER_AGENT, false);
            final boolean success = checkResponse(response.getText());
            if (success) {
                // Only reached after an allowed reply, so redirectUrl may now be the
                // server-supplied URL; this request's reply is not checked.
                request(redirectUrl, Constants.HTTP_POST, null, Constants.USER_AGENT,
                        false);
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
     * Returns null rather than a Result; callers must use the overload that takes a LoginType.
     */
    @Override
    public final Result login(String username,
                                         String password) {
        return null;
    }

    /**
     * Here a redirect that fails to parse reports Failed, while a rejected form reports
     * PortalLoginFailed; the credentials are not read.
     */
    @Override
    public final Result login(final String username,
                              final String password,
                              final LoginType loginType) {
        Result result = Result.Failed;
        try {
            final AuthResponse response =
                    request(PROBE_URL, Constants.USER_AGENT, REDIRECT_MARKERS, false);
            if (!response.success) {
                result = Result.AlreadyLogin;
            } else {
                final String text = response.text;
                final boolean success1 = parseRedirect(text);
                if (success1) {
                    final AuthResponse response1 =
                            request(redirectUrl, Constants.HTTP_POST, queryParams,
                                    Constants.USER_AGENT, false);
                    final boolean success2 = checkResponse(response1.getText());
                    if (success2) {
                        // The follow-up POST has a null body and goes to whatever URL parseAllow
                        // left in redirectUrl; its reply is ignored.
                        request(redirectUrl, Constants.HTTP_POST, null, Constants.USER_AGENT,
                                false);
                        result = Result.Success;
                    } else {
                        result = Result.PortalLoginFailed;
                    }
                } else {
                    result = Result.Failed;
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
     * Returns the gateway address and port as a query string and also stores it in queryParams,
     * replacing any signed form built earlier.
     */
    @Override
    public final String getPortalInfo() {
        String params = EMPTY_STRING;
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("", gwAddress);
        keyValues.put("port", gwPort);
        try {
            params = buildQuery(keyValues);
            queryParams = params;
        } catch (Throwable e) {
        }
        return params;
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }

}
