/*
 * Logs in through a gateway-hosted web portal using an encrypted, signed token exchange. login
 * probes STATUS_URL, and when login is required it sends a GET to the gateway on a path chosen by
 * server MAC. loginPortal then sends a token request whose data map crypt encrypts under cryptKey
 * and sign hashes, verifies the signed reply with parseResponse, and from its key and rnd builds
 * the login URL on the gateway's port 8000. The instance fields requestUrl, portalUrl, cryptKey,
 * keyName and plainKeys carry state between these steps. buildTokenRequest calls setKeys before
 * buildQuery, so the key fields are set before encoding.
 */
package com.lorleza.wlan.sdk.portal;

import android.util.Base64;
import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.ReportManager;
import com.lorleza.wlan.sdk.settings.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked", "resource"})
public class WebPortalAuth  extends PortalBase implements PortalBase.PortalCallback {

    // keyName names the signature parameter, both in outgoing queries and in replies that
    // parseResponse checks.
    private static final String DEFAULT_KEY_NAME = "mykey";
    private String keyName = DEFAULT_KEY_NAME;

    private String requestUrl = null;
    private String portalName = "";
    private String portalUrl = "";
    private AuthStatus status;
    private String cryptKey;
    // Top-level names held here are sent as plain JSON and left out of the signature; while this
    // is null, every entry is encrypted.
    private HashSet plainKeys;
    // encodeParams passes this mode to crypt; 1 selects encryption with the check prefix.
    private static int cryptMode = 1;
    private static final String placeholder = "";
    private static final String PREAUTH_PATH = ":8000/preauth.asp";
    private static final String LAN_MAC_PATH = "/router/lan_mac_show.cgi?noneed=noneed";
    private static final String blank = "";
    // The field is volatile, so the double-checked creation in getInstance publishes a fully built
    // object to other threads.
    private static volatile WebPortalAuth instance = null;
    private static int counter = 0;
    private static final String AUTH_URL = "http://portal.example/api.php";
    private static final String SIGN_KEY_NAME = "sign";
    private static final String PARAM_TIME = "time";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_USERNAME = "username";
    private static final String AUTH_USER = "authuser";
    private static final String PARAM_CALLBACK = "callback";
    private static final String CALLBACK_USER = "user";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_EXPIRED = "expired";
    private static final String EXPIRED_SECONDS = "18000";
    private static final String PARAM_RND = "rnd";
    private static final String PARAM_MAC = "mac";
    private static final String PARAM_SMAC = "smac";
    private static final String ACTION_LOGIN = "login";
    private static final String SUCCESS_MARKER = "[\"SUCCESS\"]";
    private static final String FIELD_CODE = "code";
    private static final String FIELD_MSG = "msg";
    private static final String TAG = "WLANPORTAL-DEMO";
    private static final String LOG_REQUEST = "Http Request:\n";
    private static final String LOG_RESPONSE = "HTTP Response:\n";

    private WebPortalAuth() {
        this.status = AuthStatus.Failed;
    }

    public static WebPortalAuth getInstance() {
        if (instance == null) {
            synchronized (WebPortalAuth.class) {
                if (instance == null) {
                    instance = new WebPortalAuth();
                }
            }
        }
        return instance;
    }

    private AuthStatus getStatus() {
        return this.status;
    }

    // RC4 stream cipher keyed with the hashed key; mode 1 encrypts (with an 8 char check prefix), mode 0 decrypts and verifies it
    private static String crypt(String data, String key, int mode) {
        // An empty result comes back for a missing key, an unsupported mode or any exception
        // during the work.
        String result = "";
        try {
            if (key == null || key.length() <= 0) {
                return result;
            }
            if (key == null || key.getBytes().length <= 0) {
                key = "";
            }
            if (mode != 1 && mode != 0) {
                return result;
            }
            // The cipher is keyed with the bytes of the hash text of key, not with key itself; the
            // same keyHash also salts the 8-character check prefix.
            String keyHash = Crypto.hash(key, placeholder);
            byte[] keyBytes = keyHash.getBytes();
            int keyLength = keyBytes.length;
            if (keyLength == 0) {
                return result;
            }
            int[] keyData = new int[keyBytes.length];
            for (int index = 0; index < keyLength; index++) {
                keyData[index] = keyBytes[index] & 255;
            }
            int[] input;
            if (mode != 1) {
                byte[] decoded = Base64.decode(data, Base64.DEFAULT);
                // Decoding as ASCII maps each byte to one char, so decodedLength equals the number
                // of decoded bytes.
                int decodedLength = new String(decoded, "ASCII").length();
                input = new int[decodedLength];
                for (int index = 0; index < decodedLength; index++) {
                    input[index] = decoded[index] & 255;
                }
            } else {
                // Plaintext is built as the first 8 characters of hash(data + keyHash) followed by
                // data. Decryption later recomputes this prefix to detect a wrong key or altered
                // text.
                byte[] plain = Crypto.hash(data.concat(keyHash), placeholder).substring(0, 8).concat(data).getBytes();
                input = new int[plain.length];
                for (int index = 0; index < plain.length; index++) {
                    input[index] = plain[index] & 255;
                }
            }
            int inputLength = input.length;
            // Only indexes 0 to 255 of these 1024-entry arrays are used. keyStream repeats the key
            // bytes cyclically; for example, with a 32-character hash, index 40 takes keyData[8].
            int[] keyStream = new int[1024];
            int[] box = new int[1024];
            for (int index = 0; index <= 255; index++) {
                keyStream[index] = keyData[index % keyLength];
                box[index] = index;
            }
            int swapIndex = 0;
            // Key scheduling permutes box with the repeated key bytes. Both ends must produce the
            // same permutation, so the key hash must match exactly.
            for (int index = 0; index < 256; index++) {
                swapIndex = (swapIndex + box[index] + keyStream[index]) % 256;
                int temp = box[index];
                box[index] = box[swapIndex];
                box[swapIndex] = temp;
            }
            String text;
            int first = 0;
            int second = 0;
            byte[] outputBytes = new byte[inputLength];
            int[] output = new int[inputLength];
            // Each input byte is XORed with the next keystream byte, so encryption and decryption
            // run the same loop.
            for (int index = 0; index < inputLength; index++) {
                first++;
                first %= 256;
                second = (second + box[first]) % 256;
                int temp = box[first];
                box[first] = box[second];
                box[second] = temp;
                int value = input[index];
                int streamByte = box[(box[first] + box[second]) % 256];
                outputBytes[index] = (byte) (value ^ streamByte);
                output[index] = value ^ streamByte;
            }
            if (mode != 1) {
                byte[] decrypted = new byte[output.length];
                for (int index = 0; index < output.length; index++) {
                    decrypted[index] = (byte) output[index];
                }
                text = new String(decrypted);
                // The first 8 characters are compared with a fresh check over the rest. A mismatch
                // yields the literal "error", which parseResponse then fails to read as JSON. Text
                // shorter than 8 characters throws, which is caught and gives an empty result.
                String check = Crypto.hash(text.substring(8, text.length()).concat(keyHash), placeholder);
                if (text.substring(0, 8).equals(check.substring(0, 8))) {
                    result = text.substring(8);
                } else {
                    result = "error";
                }
            } else {
                // Padding "=" is stripped from the Base64 text; Base64.DEFAULT also inserts line
                // breaks, which URLEncoder later escapes.
                result = Base64.encodeToString(outputBytes, Base64.DEFAULT).replace("=", placeholder);
            }
            return result;
        } catch (Throwable ignored) {
            return result;
        }
    }

    // encodeParams leaves a trailing "&", so the signature pair is appended straight after it,
    // giving "data=<enc>&<keyName>=<sig>". An empty map yields an empty string with no signature.
    private String buildQuery(TreeMap treeMap) {
        StringBuilder query = encodeParams(treeMap);
        if (query.length() > 0) {
            try {
                query.append(URLEncoder.encode(this.keyName, "UTF8"));
                query.append("=");
                query.append(URLEncoder.encode(sign(treeMap), "UTF8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return query.toString();
    }

    // Each top-level value must be a HashMap, whose entries are gathered into one JSON object per
    // name. Names outside plainKeys are URL-encoded with their encrypted JSON. Plain names are
    // appended without URL encoding, and an exception stops the loop, returning whatever was built
    // so far.
    private StringBuilder encodeParams(TreeMap treeMap) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Iterator it = treeMap.keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                JSONObject jsonObject = new JSONObject();
                HashMap values = (HashMap) treeMap.get(name);
                Iterator valueIterator = values.keySet().iterator();
                while (valueIterator.hasNext()) {
                    String valueName = (String) valueIterator.next();
                    jsonObject.put(valueName, values.get(valueName));
                }
                if (this.plainKeys == null || !this.plainKeys.contains(name)) {
                    try {
                        stringBuilder.append(URLEncoder.encode(name, "UTF8"));
                        stringBuilder.append("=");
                        stringBuilder.append(URLEncoder.encode(crypt(jsonObject.toString(), this.cryptKey, cryptMode), "UTF8"));
                        stringBuilder.append("&");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    stringBuilder.append(name + "=");
                    stringBuilder.append(jsonObject.toString());
                    stringBuilder.append("&");
                }
            }
        } catch (Throwable ignored) {
        }
        return stringBuilder;
    }

    // Only pairs that split into exactly two parts are read. The pair named keyName is taken as
    // the signature. Every other value is URL-decoded and decrypted, appended to signedText as
    // name=text with no separator, and stored as a map when non-empty. Text that fails to parse as
    // JSON is still appended to signedText.
    private TreeMap parseResponse(String response) {
        if (response == null || response.length() == 0) {
            return null;
        }
        TreeMap treeMap = new TreeMap();
        String signature = null;
        StringBuilder signedText = new StringBuilder();
        String[] pairs = response.split("&");
        if (pairs != null && pairs.length > 0) {
            for (String pair : pairs) {
                String[] parts = pair.split("=");
                if (parts != null && parts.length == 2) {
                    try {
                        String name = parts[0];
                        if (name.equals(this.keyName)) {
                            signature = parts[1];
                        } else {
                            String decrypted = crypt(URLDecoder.decode(parts[1], "UTF8"), this.cryptKey, 0);
                            signedText.append(name);
                            signedText.append("=");
                            signedText.append(decrypted);
                            Map values = DeviceUtils.jsonToMap(new JSONObject(decrypted));
                            if (values.size() > 0) {
                                treeMap.put(name, values);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // The reply is rejected with null unless a signature was present, at least one map was
        // stored and the signature equals the lowercased hash of signedText. For "data=X&mykey=S",
        // S must equal hash("data=" + decrypt(X)).
        if (signature == null || treeMap.size() <= 0 || !signature.equals(Crypto.hash(signedText.toString(), placeholder).toLowerCase())) {
            return null;
        }
        return treeMap;
    }

    // When both key and name pass their pattern checks, all three key fields are replaced, and a
    // fresh plainKeys clears any earlier plain names. Otherwise a RuntimeException is thrown and
    // the fields stay unchanged.
    private void setKeys(String key, String name) {
        if (key.matches(placeholder)) {
            if (name.matches(placeholder)) {
                this.cryptKey = key;
                this.keyName = name;
                this.plainKeys = new HashSet();
                return;
            }
            throw new RuntimeException("Illegal name of key");
        }
        throw new RuntimeException("Illegal KEY");
    }

    // A match is counted only when it starts after position 0, since indexOf must exceed 0.
    private static boolean isLoginSuccess(String str) {
        return str.indexOf(SUCCESS_MARKER) > 0 || str.indexOf(placeholder) > 0;
    }

    // The gateway path is picked from the server MAC prefix, with blank as the fallback;
    // checkConnection makes the same choice inline.
    private static String getPreauthPath() {
        String path;
        String serverMac = DeviceInfo.getInstance().getServerMac();
        if (serverMac.startsWith(placeholder)) {
            path = PREAUTH_PATH;
        } else if (serverMac.startsWith(placeholder) || serverMac.startsWith(placeholder)) {
            path = LAN_MAC_PATH;
        } else {
            path = blank;
        }
        return path;
    }

    // For each encrypted name in TreeMap key order, name=JSON is concatenated with no separator
    // and the lowercase hash is returned. This mirrors the text parseResponse rebuilds from a
    // reply. An exception leaves the partial text to be hashed.
    private String sign(TreeMap treeMap) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (treeMap.size() > 0) {
                for (String name : (Set<String>) treeMap.keySet()) {
                    if (this.plainKeys == null || !this.plainKeys.contains(name)) {
                        JSONObject jsonObject = new JSONObject();
                        HashMap values = (HashMap) treeMap.get(name);
                        Iterator it = values.keySet().iterator();
                        while (it.hasNext()) {
                            String valueName = (String) it.next();
                            jsonObject.put(valueName, values.get(valueName));
                        }
                        stringBuilder.append(name + "=" + jsonObject.toString());
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return Crypto.hash(stringBuilder.toString(), placeholder).toLowerCase();
    }

    private void setKeysAlt(String key, String name) {
        if (key.matches(placeholder)) {
            if (name.matches(placeholder)) {
                this.cryptKey = key;
                this.keyName = name;
                this.plainKeys = new HashSet();
                return;
            }
            throw new RuntimeException("Illegal name of key");
        }
        throw new RuntimeException("Illegal KEY");
    }

    // The result is true when neither "msg" nor "code" appears past position 0 of the reply;
    // logout treats that as success.
    private static boolean hasNoError(String str) {
        return str.indexOf(FIELD_MSG) <= 0 && str.indexOf(FIELD_CODE) <= 0;
    }

    private static String getBlank() {
        return blank;
    }

    private void setKey(String key) {
        setKeys(key, DEFAULT_KEY_NAME);
    }

    // The GET to the gateway IP plus the chosen path runs only for its side effect; its response
    // and any failure are ignored, and true is always returned.
    private static boolean checkConnection() {
        StringBuilder url = new StringBuilder("http://").append(DeviceInfo.getInstance().getIpAddress());
        String path;
        String serverMac = DeviceInfo.getInstance().getServerMac();
        if (serverMac.startsWith(placeholder)) {
            path = PREAUTH_PATH;
        } else if (serverMac.startsWith(placeholder) || serverMac.startsWith(placeholder)) {
            path = LAN_MAC_PATH;
        } else {
            path = blank;
        }
        url.append(path);
        try {
            request(url.toString(), Constants.HTTP_GET, Constants.USER_AGENT, false);
        } catch (Throwable ignored) {
        }
        return true;
    }

    private String buildTokenRequest() {
        TreeMap treeMap = new TreeMap();
        HashMap data = new HashMap();
        // The timestamp is in whole seconds since the epoch.
        data.put(PARAM_TIME, "" + (System.currentTimeMillis() / 1000));
        data.put(placeholder, "wifi_token");
        data.put(placeholder, DeviceInfo.getInstance().getDeviceId());
        data.put(PARAM_MAC, DeviceInfo.getInstance().getMacAddress());
        data.put(PARAM_SMAC, DeviceInfo.getInstance().getServerMac());
        treeMap.put(PARAM_DATA, data);
        // setKeys must run before buildQuery, because encodeParams and sign read cryptKey, keyName
        // and plainKeys.
        setKeys("", SIGN_KEY_NAME);
        return buildQuery(treeMap);
    }

    // The result is true only when the verified reply's data map has both key and rnd; requestUrl
    // then holds the login URL that login fetches. A null parse result fails on the get call, and
    // the exception is caught, giving false.
    private boolean loginPortal() {
        String rnd = null;
        try {
            this.requestUrl = placeholder + buildTokenRequest();
            String response = request(this.requestUrl, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody();
            TreeMap parsed = parseResponse(response);
            String key = null;
            HashMap data = (HashMap) parsed.get(PARAM_DATA);
            Iterator it = data.entrySet().iterator();
            boolean hasRnd = false;
            boolean hasKey = false;
            while (it.hasNext()) {
                String name = (String) ((Map.Entry) it.next()).getKey();
                // Names are matched ignoring case, but the value is fetched with the lowercase
                // constant.
                if (name.equalsIgnoreCase(PARAM_KEY)) {
                    key = (String) data.get(PARAM_KEY);
                    hasKey = true;
                } else if (name.equalsIgnoreCase(PARAM_RND)) {
                    rnd = (String) data.get(PARAM_RND);
                    hasRnd = true;
                }
            }
            if (hasKey && hasRnd) {
                // portalUrl is kept on the instance, so a later logout uses this gateway address
                // instead of AUTH_URL.
                this.portalUrl = "http://" + DeviceInfo.getInstance().getIpAddress() + ":8000";
                Map params = new HashMap();
                params.put(PARAM_USERNAME, AUTH_USER);
                params.put(PARAM_ACTION, ACTION_LOGIN);
                params.put(PARAM_CALLBACK, CALLBACK_USER);
                params.put(PARAM_EXPIRED, EXPIRED_SECONDS);
                params.put(PARAM_RND, rnd);
                params.put(PARAM_KEY, key);
                params.put(PARAM_MAC, DeviceInfo.getInstance().getMacAddress());
                params.put(placeholder, DeviceInfo.getInstance().getDeviceId());
                this.requestUrl = this.portalUrl + placeholder + buildQuery(params, true);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public final WLANSDKManager.Result logout() {
        try {
            // AUTH_URL is used when portalUrl is still null or still the initial empty literal.
            if (this.portalUrl == null || this.portalUrl == "") {
                this.portalUrl = AUTH_URL;
            }
            // Logout resends a fresh token request and counts any reply without msg or code as
            // success. Exceptions give Failed.
            this.requestUrl = placeholder + buildTokenRequest();
            String response = request(this.requestUrl, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody();
            Log.v(TAG, LOG_REQUEST + this.requestUrl);
            Log.v(TAG, LOG_RESPONSE + response);
            if (hasNoError(response)) {
                return WLANSDKManager.Result.Success;
            }
        } catch (Throwable ignored) {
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

    @Override
    public final WLANSDKManager.Result login(String username, String password, LoginType loginType) {
        try {
            // The flow runs probe, gateway touch, token exchange, then login URL fetch. A probe
            // that is not intercepted returns AlreadyLogin without any gateway traffic.
            AuthResponse check = check(STATUS_URL, Constants.USER_AGENT, DETECT_KEYWORD, false);
            if (check.loginRequired) {
                String responseBody = check.responseBody;
                checkConnection();
                if (loginPortal()) {
                    Log.v(TAG, LOG_REQUEST + this.requestUrl);
                    // The logged response is the probe body, written before the login URL has been
                    // fetched.
                    Log.v(TAG, LOG_RESPONSE + responseBody);
                    String response = request(this.requestUrl, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody();
                    if (isLoginSuccess(response)) {
                        // A success report is sent only for a successful login; it carries the
                        // device id, portalName, loginType and the login URL.
                        ReportManager.getInstance().reportLogin(System.currentTimeMillis(), WLANSDKManager.Result.Success, DeviceInfo.getInstance().getDeviceId(), this.portalName, null, loginType, this.requestUrl, 0, true);
                        return WLANSDKManager.Result.Success;
                    }
                    return WLANSDKManager.Result.PortalLoginFailed;
                }
                // Failed here means the token exchange did not yield both key and rnd.
                return WLANSDKManager.Result.Failed;
            }
            return WLANSDKManager.Result.AlreadyLogin;
        } catch (Throwable ignored) {
            // Any exception in the flow, including from the probe, maps to PortalLoginFailed.
            return WLANSDKManager.Result.PortalLoginFailed;
        }
    }

    @Override
    public final String getPortalInfo() {
        return blank;
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }
}
