/*
 * Chooses and drives the captive-portal login for the Wi-Fi network the device is on. getInstance
 * loads the settings from LocalStore once, finds the SSID's entry in the server's portal data and
 * maps the entry's portal name or carrier to a portal singleton. login(LoginType) passes that
 * entry's account to the subclass's three-argument login and, on Success, saves getPortalInfo() in
 * a per-network file; logout(ssid, bssid) reads that file back and deletes it. Every request
 * helper goes through send, which rewrites the host and judges the response by its status or
 * against online markers. The portal data, account, host map and URLs are static, shared by all
 * instances and guarded by the class lock.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.network.PortalChecker;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.Http;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.storage.LocalStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captive-portal login. getInstance picks the portal of the network Wi-Fi is on from the portal
 * data the server sends (one entry per SSID: "ssid", "carrier", "portal", "user", "password",
 * "limit", "interval", "rank", "timeQuota", "trafficQuota", "ua"); each portal class logs in and
 * out through the request helpers here. A network without an entry gets this base, which only
 * tells whether the network is already online.
 */
public class PortalBase {
    /**
     * LocalStore keys: the portal probe URL, a JSON map of portal host rewrites
     * ("host[:port]" to "host:port"), the portal data and the account the server gave.
     */
    public static final String PROBE_URL_KEY = "PortalProbeUrl";
    public static final String PORTAL_HOSTS_KEY = "PortalHosts";
    private static final String PORTAL_DATA_KEY = "PortalData";
    private static final String ACCOUNT_KEY = "PortalAccount";

    /**
     * The page that answers with the marker when the network is open, and the marker.
     */
    public static String probeUrl = PortalChecker.probeUrl;
    /**
     * Holds only the probe token from class load; loadSettings replaces probeUrl but not this
     * array, so every helper that probes with onlineMarkers compares bodies against that token.
     */
    public static String[] onlineMarkers = { PortalChecker.probeToken };

    /**
     * These copies start as the class-load probe URL and are reassigned together to the stored URL
     * each time loadSettings reads it, so reads made before settings load see
     * PortalChecker.probeUrl.
     */
    public static String DETECT_URL = probeUrl;
    public static String CHECK_URL = probeUrl;
    public static String STATUS_URL = probeUrl;
    public static String PROBE_URL = probeUrl;
    public static String LOGIN_URL = probeUrl;
    public static String PRIMARY_ENDPOINT = probeUrl;
    public static String SECONDARY_ENDPOINT = probeUrl;
    public static final String DETECT_KEYWORD = PortalChecker.probeToken;
    /**
     * Points at the same array object as onlineMarkers, so a change to an element of one shows in
     * the other.
     */
    public static final String[] REDIRECT_MARKERS = onlineMarkers;
    public static final byte[] EMPTY_BODY = new byte[0];
    public static final String ACTION_GET = "GET";
    /**
     * Starts empty and is one map shared by all callers; send copies any headers map it is given,
     * so a request never changes it.
     */
    public static final HashMap<String, String> CHECK_HEADER = new HashMap<String, String>();

    /**
     * The non-greedy groups stop at the first '>' and the first '</form>', so group 1 is the
     * opening tag's attributes and group 2 the form's body; DOTALL lets a form span several lines.
     */
    private static final Pattern FORM_PATTERN = Pattern.compile("<form(.*?)>(.*?)</form>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 1 is everything between "<input" and the first '>', i.e. the input's attributes.
     */
    private static final Pattern INPUT_PATTERN = Pattern.compile("<input(.*?)>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static PortalBase base = null;
    /**
     * Null until valid stored data or setPortalData arrives; getEntry, isReady and getUserAgent
     * all treat null as "no portal data".
     */
    private static JSONArray portalData = null;
    /**
     * Replaced whole by setAccount; an object without "user" leaves each entry's own account in
     * place.
     */
    private static JSONObject account = null;
    /**
     * Starts empty so rewriteHost leaves every URL unchanged until the settings have loaded.
     */
    private static JSONObject hostMap = new JSONObject();
    /**
     * Cleared only by refresh; while SdkEngine has no context it stays false, so the next call
     * tries to load again.
     */
    private static boolean settingsLoaded = false;

    public enum LoginType {
        GuideType, NormalType
    }

    public enum AuthStatus {
        Success, Failed, InvalidIp, AuthenRefuse, PasswordError, AuthenTimeout, AuthenDiffer,
        AccountError, ParamIncorrect, ParamShortage, AccoutNotRegistered, TokenError,
        MobileBlacklist, VerificationCodeError, SystemFailure
    }

    /**
     * What every portal class provides: logout() logs out, logout(portalInfo) logs out with saved
     * portal info, login(username, password) logs in with an account alone, login with a
     * LoginType logs in, getPortalInfo gives the portal info to save after a login and
     * supportsAutoLogin tells whether the portal logs in by itself.
     */
    public interface PortalCallback {
        Result logout();

        Result logout(String portalInfo);

        Result login(String username, String password);

        Result login(String username, String password, LoginType loginType);

        String getPortalInfo();

        boolean supportsAutoLogin();
    }

    /**
     * One HTTP response: the status, the body (the Location target for a redirect) and the
     * connection, for headers.
     */
    public static class HttpResponse {
        public int statusCode = 0;
        public String body = "";
        /**
         * Set by send; readCookies and the redirect handling read headers from it.
         */
        HttpURLConnection connection = null;

        public final int getStatusCode() {
            return statusCode;
        }

        public final String getBody() {
            return body;
        }

        public final HttpURLConnection getConnection() {
            return connection;
        }
    }

    /**
     * A response with what a probe found: success (also needsLogin, loginRequired, redirected)
     * is true when the network intercepts the request, i.e. unless the page came back with a
     * marker; for a request without markers it is true when the status is below 400.
     */
    public static class AuthResponse extends HttpResponse {
        public boolean success = false;
        public boolean needsLogin = false;
        public boolean loginRequired = false;
        public boolean redirected = false;
        /**
         * send sets text, content, redirectContent and responseBody to the same string as body, so
         * any of them can be read.
         */
        public String text = "";
        public String content = "";
        public String redirectContent = "";
        public String responseBody = "";
        /**
         * Stays null unless the status was a redirect; then it and location hold the Location
         * header.
         */
        public String redirectUrl = null;
        public String location = null;
        public int code = 0;

        public final String getText() {
            return text;
        }

        /**
         * "ok" when the probe page answers, "portal" when something else answers and "block"
         * when nothing does.
         */
        public static String getResult() {
            // Loads the settings first so the static URLs here already reflect LocalStore when the
            // check runs.
            loadSettings();
            return PortalChecker.probeConnectivity();
        }
    }

    /**
     * Protected so the portal classes can extend it; getSessionStore creates the one plain
     * instance.
     */
    protected PortalBase() {
    }

    // ------------------------------------------------------------------ choice of portal

    /**
     * The portal of the network Wi-Fi is on: the one the portal data names, else the one of its
     * carrier, else this base.
     */
    public static PortalBase getInstance() {
        // Example: an entry {"ssid":"A","carrier":2} has no "portal", so byName("") gives null and
        // byCarrier(2) gives TelecomPortalLogin; an entry without "carrier" gives 0 and so the
        // base.
        loadSettings();
        JSONObject entry = getEntry(DeviceInfo.getInstance().getCurrentSsid());
        PortalBase portal = null;
        if (entry != null) {
            // optString gives "" for a missing name, which matches no branch of byName.
            portal = byName(entry.optString("portal"));
            if (portal == null) {
                portal = byCarrier(entry.optInt("carrier"));
            }
        }
        return portal != null ? portal : getSessionStore();
    }

    /**
     * Names are compared exactly, case included; an unknown name returns null so that the carrier
     * decides instead.
     */
    private static PortalBase byName(String name) {
        if ("WebPortal".equals(name)) return WebPortal.getInstance();
        if ("IWifiPortal".equals(name)) return IWifiPortal.getInstance();
        if ("IWifiPortal2".equals(name)) return IWifiPortal2.getInstance();
        if ("TokenPortal".equals(name)) return TokenPortal.getInstance();
        if ("LafeiPortal".equals(name)) return LafeiPortal.getInstance();
        if ("PortalAuthenticator".equals(name)) return PortalAuthenticator.getInstance();
        if ("LinkWifiAuthenticator".equals(name)) return LinkWifiAuthenticator.getInstance();
        if ("CmccPortalLogin".equals(name)) return CmccPortalLogin.getInstance();
        if ("TelecomPortalLogin".equals(name)) return TelecomPortalLogin.getInstance();
        if ("EasySpeedPortal".equals(name)) return EasySpeedPortal.getInstance();
        if ("FormPortalAuth".equals(name)) return FormPortalAuth.getInstance();
        if ("WebPortalAuth".equals(name)) return WebPortalAuth.getInstance();
        if ("PortalTokenAuth".equals(name)) return PortalTokenAuth.getInstance();
        if ("WeihaiPortalAuth".equals(name)) return WeihaiPortalAuth.getInstance();
        if ("QuickAuthPortal".equals(name)) return QuickAuthPortal.getInstance();
        if ("SignedPortalClient".equals(name)) return SignedPortalClient.getInstance();
        if ("SignedRestPortalClient".equals(name)) return SignedRestPortalClient.getInstance();
        if ("TokenPortalClient".equals(name)) return TokenPortalClient.getInstance();
        return null;
    }

    /**
     * 1 and 3 China Mobile, 2 China Telecom; any other carrier logs in through the SDK's own
     * portal.
     */
    private static PortalBase byCarrier(int carrier) {
        if (carrier == 1 || carrier == 3) return CmccPortalLogin.getInstance();
        if (carrier == 2) return TelecomPortalLogin.getInstance();
        if (carrier > 0) return SdkAuthPortal.getInstance(carrier);
        // 0, which optInt also returns for a missing or non-numeric carrier, and negative values
        // pick no portal, leaving the base to getInstance.
        return null;
    }

    /**
     * The base portal, which also keeps the portal info saved per network.
     */
    public static synchronized PortalBase getSessionStore() {
        // Synchronized on the class, so concurrent first callers still get the same instance.
        if (base == null) {
            base = new PortalBase();
        }
        return base;
    }

    // ------------------------------------------------------------------ portal data

    /**
     * Reads the probe URL, the host rewrites and the saved portal data; once, until refresh.
     */
    static synchronized void loadSettings() {
        // Without an SdkEngine context nothing is read and the flag stays false, so a later call
        // loads again.
        if (settingsLoaded || SdkEngine.getContext() == null) {
            return;
        }
        settingsLoaded = true;
        LocalStore store = LocalStore.getInstance();
        String url = store.getString(PROBE_URL_KEY);
        // A missing or empty stored URL falls back to PortalChecker's default.
        probeUrl = DeviceUtils.isNotEmpty(url) ? url : PortalChecker.probeUrl;
        DETECT_URL = CHECK_URL = STATUS_URL = PROBE_URL = LOGIN_URL = probeUrl;
        PRIMARY_ENDPOINT = SECONDARY_ENDPOINT = probeUrl;
        // parseObject never returns null, so hostMap is always an object; parseArray returns null
        // for missing or malformed data, which leaves portalData null.
        hostMap = parseObject(store.getString(PORTAL_HOSTS_KEY));
        portalData = parseArray(store.getString(PORTAL_DATA_KEY));
        account = parseObject(store.getString(ACCOUNT_KEY));
    }

    /**
     * Empty or malformed text gives an empty object rather than null, so callers can call opt
     * methods without checks.
     */
    private static JSONObject parseObject(String text) {
        try {
            return DeviceUtils.isNotEmpty(text) ? new JSONObject(text) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Empty text, malformed JSON or JSON that is not an array all give null.
     */
    private static JSONArray parseArray(String text) {
        try {
            return DeviceUtils.isNotEmpty(text) ? new JSONArray(text) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The portal data entry of ssid, with the account the server gave for it, or null.
     */
    public static synchronized JSONObject getEntry(String ssid) {
        loadSettings();
        if (portalData == null || ssid == null) {
            return null;
        }
        // The first entry whose "ssid" equals ssid exactly wins; later entries for the same SSID
        // are not reached.
        for (int i = 0; i < portalData.length(); i++) {
            JSONObject entry = portalData.optJSONObject(i);
            if (entry != null && ssid.equals(entry.optString("ssid"))) {
                try {
                    // Copies the entry by a round trip through text, so the account put into it
                    // never changes the shared portalData.
                    entry = new JSONObject(entry.toString());
                    // The server's account replaces the entry's when it has a "user" and either
                    // names no SSID or names this one. Example: account
                    // {"user":"u1","password":"p","ssid":"A"} applies to getEntry("A") but not
                    // getEntry("B"); an account without "password" sets the password to "".
                    if (account != null && account.has("user")
                            && (!account.has("ssid") || ssid.equals(account.optString("ssid")))) {
                        entry.put("user", account.optString("user"));
                        entry.put("password", account.optString("password"));
                    }
                } catch (JSONException ignored) {
                }
                return entry;
            }
        }
        return null;
    }

    /**
     * Keeps the portal data of the server's requestData reply (a JSON array of entries).
     */
    public final synchronized void setPortalData(String data) {
        // Invalid data is ignored, so the previous portal data and its stored copy both stay.
        JSONArray parsed = parseArray(data);
        if (parsed != null) {
            portalData = parsed;
            LocalStore.getInstance().putString(PORTAL_DATA_KEY, data);
        }
    }

    /**
     * Keeps the account of the server's requestAccount reply ({"user", "password", "ssid"}).
     */
    public final synchronized void setAccount(String data) {
        // Malformed data becomes an empty object and is stored as such, which removes the account
        // override for every SSID.
        account = parseObject(data);
        LocalStore.getInstance().putString(ACCOUNT_KEY, account.toString());
    }

    /**
     * Reads the settings and saved portal data again.
     */
    public final void refresh() {
        // Clearing the flag under the same class lock that loadSettings holds makes the following
        // load read everything from LocalStore again.
        synchronized (PortalBase.class) {
            settingsLoaded = false;
        }
        loadSettings();
    }

    public final synchronized boolean isReady() {
        loadSettings();
        // True only for a non-empty array; an empty list from the server counts as not ready.
        return portalData != null && portalData.length() > 0;
    }

    /**
     * Seconds a session of the network may stay offline before it is ended.
     */
    public final int getLimit(String ssid, String bssid) {
        JSONObject entry = getEntry(ssid);
        // 0 when the network has no entry or its entry has no numeric "limit".
        return entry == null ? 0 : entry.optInt("limit");
    }

    /**
     * Heartbeat interval of a session of the network, in seconds (0 for none).
     */
    public final int getInterval(String ssid, String bssid) {
        JSONObject entry = getEntry(ssid);
        // 0 when the network has no entry or its entry has no numeric "interval".
        return entry == null ? 0 : entry.optInt("interval");
    }

    /**
     * The portal info saved at the login on the network, for the server's notification.
     */
    public final String getAuthParam(String ssid, String bssid) {
        return loadSavedParams(ssid, bssid);
    }

    public final String getPortalSign(String ssid, String bssid) {
        // Hashes the same saved string that getAuthParam returns.
        return Crypto.hash(loadSavedParams(ssid, bssid));
    }

    public final String buildSignature(String user, String apMac) {
        // Joins the two with '|' before hashing; for example user "u" and apMac "m" are hashed as
        // "u|m".
        return Crypto.hash(user + "|" + apMac);
    }

    // ------------------------------------------------------------------ login and logout

    public final Result guideLogin() {
        return login(LoginType.GuideType);
    }

    /**
     * Logs in to the portal of the network Wi-Fi is on with the account the portal data gives,
     * and saves the portal info for the logout.
     */
    public final Result login(LoginType loginType) {
        DeviceInfo device = DeviceInfo.getInstance();
        // SSID and BSSID are read before the login so the info is saved under the network the
        // login started on.
        String ssid = device.getCurrentSsid();
        String bssid = device.getCurrentBssid();
        JSONObject entry = getEntry(ssid);
        // Without an entry the subclass gets empty strings and decides for itself what to do with
        // them.
        String user = entry == null ? "" : entry.optString("user");
        String password = entry == null ? "" : entry.optString("password");
        // Dispatches to the subclass's login; getPortalInfo is then called on the same instance,
        // so it returns what that login left. The base answers AlreadyLogin, not Success, so
        // nothing is saved for networks without a portal.
        Result result = login(user, password, loginType);
        if (result == Result.Success) {
            saveSession(ssid, bssid, getPortalInfo());
        }
        return result;
    }

    /**
     * Logs out of the portal of the network with the info saved at its login.
     */
    public final Result logout(String ssid, String bssid) {
        // Dispatches to the subclass's logout(String); only Success deletes the saved file, so
        // after a failed logout the info is still there for another try.
        Result result = logout(loadSavedParams(ssid, bssid));
        if (result == Result.Success) {
            LocalStore.delete(sessionName(ssid, bssid));
        }
        return result;
    }

    /**
     * Makes portalInfo the saved info of the network Wi-Fi is on, then logs out.
     */
    protected final Result requestLogout(String portalInfo) {
        DeviceInfo device = DeviceInfo.getInstance();
        // A null or empty portalInfo leaves whatever is saved for the current network unchanged.
        if (DeviceUtils.isNotEmpty(portalInfo)) {
            saveSession(device.getCurrentSsid(), device.getCurrentBssid(), portalInfo);
        }
        return logout();
    }

    public Result logout() {
        return Result.Failed;
    }

    public Result logout(String portalInfo) {
        return requestLogout(portalInfo);
    }

    public Result login(String username, String password) {
        return Result.Failed;
    }

    /**
     * Without a portal of its own a network needs no login if it is already online.
     */
    public Result login(String username, String password, LoginType loginType) {
        // "ok" from the probe gives AlreadyLogin; "portal" and "block" both give
        // PortalLoginFailed.
        return "ok".equals(AuthResponse.getResult()) ? Result.AlreadyLogin : Result.PortalLoginFailed;
    }

    public String getPortalInfo() {
        return "";
    }

    public boolean supportsAutoLogin() {
        return false;
    }

    // ------------------------------------------------------------------ saved portal info

    /**
     * File name of saved portal info: SESSION_PREFIX plus buildKey.
     */
    private static String sessionName(String ssid, String bssid) {
        return Constants.SESSION_PREFIX + buildKey(ssid, bssid);
    }

    /**
     * A file-name-safe key for a network (or a session and its account).
     */
    public static String buildKey(String name, String detail) {
        // Null parts become "" and the parts are joined with '|' before the bytes are turned into
        // text; for example ("Net", null) gives "Net|" first. getBytes uses the platform's default
        // charset.
        String key = (name == null ? "" : name) + "|" + (detail == null ? "" : detail);
        return DeviceUtils.bytesToHex(key.getBytes());
    }

    private static void saveSession(String ssid, String bssid, String portalInfo) {
        // A null portalInfo saves nothing, while "" is saved as an empty file; an IOException
        // drops the save without notice.
        if (portalInfo != null) {
            try {
                LocalStore.getInstance().save(sessionName(ssid, bssid), portalInfo.getBytes());
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The portal info saved for the network, "" when there is none.
     */
    public static String loadSavedParams(String ssid, String bssid) {
        try {
            // Any failure, a missing file included, gives "" so callers never see null or an
            // exception.
            String saved = LocalStore.getInstance().readString(sessionName(ssid, bssid));
            return saved == null ? "" : saved;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The saved portal info of the network as name/value pairs.
     */
    public final HashMap<String, String> loadSession(String ssid, String bssid) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the first '=' splits a pair, pairs without '=' or with an empty name are dropped
        // and a repeated name keeps its last value. Example: "a=1&b=x%20y&t=p=q&c" gives a="1",
        // b="x y", t="p=q".
        for (String pair : loadSavedParams(ssid, bssid).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Throwable e) {
                    // A value that cannot be URL-decoded, such as one with a bad '%' sequence, is
                    // kept as it was saved.
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    // ------------------------------------------------------------------ requests

    /**
     * Sends the request and reads the answer into an AuthResponse. With markers the response is
     * judged as a probe (see AuthResponse). Portal hosts are rewritten through PORTAL_HOSTS_KEY.
     */
    private static AuthResponse send(String url, String method, String body, String userAgent,
            Map headers, boolean followRedirect, String[] markers) throws IOException {
        // Loads the settings first so hostMap is in place before rewriteHost uses it.
        loadSettings();
        Http.HttpResult result;
        try {
            // The headers are copied into a new map, and null becomes an empty one, so nothing
            // Http does reaches the caller's map.
            result = Http.request(rewriteHost(url), method, body, userAgent,
                    headers == null ? new HashMap() : new HashMap(headers), followRedirect);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped, so callers need to catch only IOException.
            throw new IOException(e);
        }
        AuthResponse response = new AuthResponse();
        response.statusCode = response.code = result.getStatusCode();
        response.connection = result.getConnection();
        response.body = result.getBody();
        int status = response.statusCode;
        if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
            response.redirectUrl = response.location = response.connection.getHeaderField("Location");
            response.body = response.redirectUrl == null ? "" : response.redirectUrl;
        }
        response.text = response.content = response.redirectContent = response.responseBody = response.body;
        // Without markers a 302 counts as success and a 404 does not.
        if (markers == null) {
            response.success = status < 400;
        } else {
            boolean online = false;
            for (String marker : markers) {
                // Only a 200 whose body contains a non-empty marker counts as online, so a
                // redirect or an error page always counts as intercepted. Example: markers {"ok"},
                // status 200 with "ok" in the body gives success false; status 302 gives success
                // true. An empty marker list gives success true.
                if (status == 200 && DeviceUtils.isNotEmpty(marker) && response.body.contains(marker)) {
                    online = true;
                }
            }
            response.success = !online;
        }
        // All three flags simply mirror success.
        response.needsLogin = response.loginRequired = response.redirected = response.success;
        return response;
    }

    private static String rewriteHost(String url) {
        try {
            URL parsed = new URL(url);
            String hostPort = parsed.getPort() == -1 ? parsed.getHost() : parsed.getHost() + ":" + parsed.getPort();
            String target = hostMap.optString(hostPort, hostMap.optString(parsed.getHost(), null));
            if (target != null) {
                return new URL(parsed.getProtocol() + "://" + target + parsed.getFile()).toString();
            }
        } catch (Throwable ignored) {
        }
        return url;
    }

    private static String[] decodeMarkers(byte[][] hidden) {
        // A null input gives an empty array, which send still treats as marker mode, so the probe
        // always reports success.
        String[] markers = new String[hidden == null ? 0 : hidden.length];
        for (int i = 0; i < markers.length; i++) {
            markers[i] = Crypto.decode(hidden[i]);
        }
        return markers;
    }

    public static AuthResponse request(String url, String method, String body, String userAgent,
            boolean followRedirect) throws IOException {
        return send(url, method, body, userAgent, null, followRedirect, null);
    }

    public static AuthResponse request(String url, String method, String userAgent,
            boolean followRedirect) throws IOException {
        return send(url, method, null, userAgent, null, followRedirect, null);
    }

    public static AuthResponse request(String url, String method, String body, String userAgent,
            Map headers, boolean followRedirect) throws IOException {
        return send(url, method, body, userAgent, headers, followRedirect, null);
    }

    /**
     * GET judged as a probe against the online markers.
     */
    public static AuthResponse request(String url, String userAgent, Map headers,
            boolean followRedirect) throws IOException {
        return send(url, Constants.METHOD_GET, null, userAgent, headers, followRedirect, onlineMarkers);
    }

    public static AuthResponse request(String url, String userAgent, String[] markers,
            boolean followRedirect) throws IOException {
        return send(url, Constants.METHOD_GET, null, userAgent, null, followRedirect, markers);
    }

    /**
     * Probe with a request body; an empty body sends a GET.
     */
    public static AuthResponse request(String url, String userAgent, byte[] body,
            boolean followRedirect) throws IOException {
        // The body bytes are read with the platform's default charset; any non-empty body is sent
        // as a POST.
        String text = body == null ? "" : new String(body);
        return send(url, text.length() > 0 ? Constants.METHOD_POST : Constants.METHOD_GET, text,
                userAgent, null, followRedirect, onlineMarkers);
    }

    /**
     * Probe against hidden markers (see Crypto.decode).
     */
    public static AuthResponse request(String url, String userAgent, Map headers,
            byte[][] markers, boolean followRedirect) throws IOException {
        return send(url, Constants.METHOD_GET, null, userAgent, headers, followRedirect, decodeMarkers(markers));
    }

    public static AuthResponse request(String url, String userAgent, byte[][] markers) throws IOException {
        // Never follows redirects, so a redirecting portal shows up as a 3xx with its Location in
        // the body.
        return send(url, Constants.METHOD_GET, null, userAgent, null, false, decodeMarkers(markers));
    }

    /**
     * Probe: success when the page does not answer with keyword.
     */
    public static AuthResponse detectPortal(String url, String userAgent, String keyword,
            boolean followRedirect) throws IOException {
        return send(url, Constants.METHOD_GET, null, userAgent, null, followRedirect, new String[] { keyword });
    }

    public static AuthResponse detectPortal(String url, String userAgent, String keyword) throws IOException {
        // Does not follow redirects.
        return detectPortal(url, userAgent, keyword, false);
    }

    /**
     * Probe: loginRequired when the page does not answer with marker.
     */
    public static AuthResponse check(String url, String userAgent, String marker,
            boolean followRedirect) throws IOException {
        return detectPortal(url, userAgent, marker, followRedirect);
    }

    /**
     * Probe sent with the given method: redirected when the network intercepts it.
     */
    public static AuthResponse authRequest(String url, String userAgent, String method,
            boolean followRedirect) throws IOException {
        return send(url, method, null, userAgent, null, followRedirect, onlineMarkers);
    }

    /**
     * Probe of primary, or of secondary when primary cannot be reached.
     */
    public static AuthResponse requestAuth(String primary, String userAgent, String secondary,
            boolean followRedirect) throws IOException {
        // Only an IOException from primary falls back to secondary; if secondary also fails, its
        // exception reaches the caller.
        try {
            return send(primary, Constants.METHOD_GET, null, userAgent, null, followRedirect, onlineMarkers);
        } catch (IOException e) {
            return send(secondary, Constants.METHOD_GET, null, userAgent, null, followRedirect, onlineMarkers);
        }
    }

    /**
     * GET that follows redirects; success when the page answers 200.
     */
    public static AuthResponse requestPage(String url, String userAgent) throws IOException {
        AuthResponse response = send(url, Constants.METHOD_GET, null, userAgent, null, true, null);
        // Replaces the status-below-400 rule, so a 204 or a 302 that was not followed counts as
        // failure.
        response.success = response.statusCode == 200;
        return response;
    }

    // ------------------------------------------------------------------ page and form helpers

    public static String buildQuery(Map params) throws UnsupportedEncodingException {
        return Http.buildQuery(params);
    }

    public static String buildQuery(Map params, boolean encoded) throws UnsupportedEncodingException {
        return Http.buildQuery(params, encoded);
    }

    /**
     * The form whose name or id is formName (case ignored; the first form when none matches) as
     * {"Action", "Method", "Params": {input name: value}}.
     */
    public static JSONObject parseForm(String html, String formName) throws JSONException {
        // formName must not be null, since it is compared with equalsIgnoreCase; null html is
        // searched as "" and so ends in the JSONException below.
        Matcher form = FORM_PATTERN.matcher(html == null ? "" : html);
        String attributes = null;
        String inner = null;
        while (form.find()) {
            String name = attribute(form.group(1), "name");
            String id = attribute(form.group(1), "id");
            // The first form is kept as a fallback until a form matches by name or id, and the
            // loop stops at that match. Example: forms "a" then "login" with formName "login" pick
            // the second; with formName "x" they pick "a".
            if (attributes == null || formName.equalsIgnoreCase(name) || formName.equalsIgnoreCase(id)) {
                attributes = form.group(1);
                inner = form.group(2);
                if (formName.equalsIgnoreCase(name) || formName.equalsIgnoreCase(id)) {
                    break;
                }
            }
        }
        if (attributes == null) {
            throw new JSONException("no form " + formName);
        }
        JSONObject params = new JSONObject();
        Matcher input = INPUT_PATTERN.matcher(inner);
        // Every input with a quoted name is taken, hidden fields and submit buttons included; a
        // missing value becomes "" and a repeated name keeps its last value.
        while (input.find()) {
            String name = attribute(input.group(1), "name");
            if (name != null) {
                String value = attribute(input.group(1), "value");
                params.put(name, value == null ? "" : value);
            }
        }
        JSONObject result = new JSONObject();
        String action = attribute(attributes, "action");
        String method = attribute(attributes, "method");
        result.put("Action", action == null ? "" : action);
        // The method is upper-cased, with GET when the form has none; the action is returned as
        // written, relative or not.
        result.put("Method", method == null ? Constants.METHOD_GET : method.toUpperCase());
        result.put("Params", params);
        return result;
    }

    private static String attribute(String tag, String name) {
        // Only quoted values are matched, so an unquoted attribute gives null. Example: in
        // `type="hidden" name='tok' value="9"` name gives "tok" and value gives "9".
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The cookies the response sets, as a Cookie header value.
     */
    public static String readCookies(HttpURLConnection connection) {
        StringBuilder cookies = new StringBuilder();
        // A null connection or a response without Set-Cookie gives "".
        List<String> values = connection == null ? null : connection.getHeaderFields().get("Set-Cookie");
        if (values != null) {
            for (String value : values) {
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                // Keeps only the name=value part before the first ';' of each header. Example:
                // "a=1; Path=/" and "b=2" give "a=1; b=2".
                int end = value.indexOf(';');
                cookies.append(end >= 0 ? value.substring(0, end) : value);
            }
        }
        return cookies.toString();
    }

    /**
     * length random letters and digits.
     */
    public static String generateNonce(int length) {
        // 62 letters and digits; a length of 0 gives "", and a negative length makes the
        // StringBuilder constructor throw.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder nonce = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            nonce.append(chars.charAt(random.nextInt(chars.length())));
        }
        return nonce.toString();
    }

    /**
     * The User-Agent the portal data gives the carrier's networks, else the default one.
     */
    public static synchronized String getUserAgent(int carrier) {
        loadSettings();
        if (portalData != null) {
            // Entries of every SSID are searched and the first one with this carrier and a "ua"
            // key wins, even when its "ua" is "".
            for (int i = 0; i < portalData.length(); i++) {
                JSONObject entry = portalData.optJSONObject(i);
                if (entry != null && entry.optInt("carrier") == carrier && entry.has("ua")) {
                    return entry.optString("ua");
                }
            }
        }
        return Constants.DEFAULT_USER_AGENT;
    }
}
