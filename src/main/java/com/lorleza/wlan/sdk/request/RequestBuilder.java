/*
 * RequestBuilder builds the SDK's request payloads as JSON and returns each one as an encrypted
 * JSON string. Each request method starts from buildBaseBody, which supplies the username,
 * session, app key, app id and location fields, and then adds its own fields. encrypt serializes
 * the body, encrypts it and stores the ciphertext under a single name in an outer JSON object.
 * Most public requests go through encryptBody, which reads the secret key that negotiate generates
 * and stores in SessionManager. buildQueryBody, saveGenericResult and encryptString use Crypto key
 * 11 instead. Callers reach the one shared instance through getInstance.
 */
package com.lorleza.wlan.sdk.request;

import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.core.SdkEngine;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.storage.LocalStore;
import com.lorleza.wlan.sdk.location.LocationTracker;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.settings.Constants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: each public method builds a new JSONObject, so one instance can
 * serve every request type.
 */
public class RequestBuilder {
    private static int count;

    private static final String TAG = "WLANSDK";

    /**
     * 配置帮助类
     */
    private static SdkEngine configHelper;

    /**
     * 得到一个本地存储实例
     */
    private LocalStore store = null;

    /**
     * volatile makes the double-checked locking in getInstance work: without it, another thread
     * could see a non-null reference before the constructor's writes to store are visible.
     */
    private static volatile RequestBuilder instance = null;

    /**
     * Fetches the LocalStore once. buildInitBody and requestData later read the value stored under
     * Constants.STORE_KEY from it.
     */
    protected RequestBuilder() {
        SdkEngine.getInstance();
        store = LocalStore.getInstance();
    }

    public static RequestBuilder getInstance() {
        // The first check skips the lock on every call after creation, and the second check,
        // inside the lock, stops two racing threads from each building an instance.
        if (instance == null) {
            synchronized (RequestBuilder.class) {
                if (instance == null) {
                    instance = new RequestBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * 得到加密后数据
     *
     * @param content
     * @param keyId
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    private static String encryptWithKeyIndex(String content, int keyId)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // The outer field name is the encoded session username and the cipher key comes from
        // Crypto.getKey(keyId), so the payload is not tied to the key that negotiate generates.
        return encrypt(content,
                Crypto.encodeString(SessionManager.getInstance().getUsername()),
                Crypto.getKey(keyId));
    }

    /**
     * 根据加密密钥名称
     */
    private static String encryptWithKeyName(String data, String keyName)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // The caller picks the outer field name, and the cipher key is always Crypto key 11, as in
        // saveGenericResult.
        return encrypt(data,
                keyName,
                Crypto.getKey(11));
    }

    /**
     * 进行实际加密组合密钥
     *
     * @param content
     * @param key
     * @param nameSecretKey
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    private static String encrypt(String content, String key,
                                  SecretKey nameSecretKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Produces a single-field envelope: content "{\"a\":1}" with key "K" becomes {"K":
        // <Crypto.encryptBytes output>}. getBytes uses the platform default charset, so the bytes
        // of non-ASCII content depend on that charset.
        JSONObject body = new JSONObject();
        byte[] data = content.getBytes();
        body.put(key, Crypto.encryptBytes(data, nameSecretKey));
        return body.toString();
    }

    /**
     * Builds the query body for a data list.
     */
    public static String buildQueryBody(ArrayList data) throws JSONException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Encrypts in two layers: the list goes under Constants.DATA_KEY, encrypted with key 7,
        // and the whole body is then encrypted again with key 11 under Crypto.getBodyKeyName().
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));
        body.put(Crypto.decode(new byte[]{}), SdkEngine.getDeviceId());
        body.put(Crypto.decode(new byte[]{}), DeviceInfo.getInstance()
                .getDeviceSerial());
        // ArrayList.toString gives the bracketed form, not JSON: a list of "x" and "y" becomes
        // "[x, y]", and that exact text is what gets encrypted.
        String dataString = data.toString();
        body.put(Constants.DATA_KEY, Crypto.encryptBytes(dataString.getBytes(),
                Crypto.getKey(7)));
        // Key 11 and the body key name are used here, so this payload does not need the session
        // secret key.
        return encrypt(body.toString(),
                Crypto.getBodyKeyName(), // Body Key Name
                Crypto.getKey(11));
    }

    /**
     * 构建加密体：以编码后的用户名为键，内容用会话密钥加密
     * @param body
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    private static String encryptBody(JSONObject body)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // encrypts the body with the session secretKey under the encoded username
        return encrypt(body.toString(),
                Crypto.encodeString(SessionManager.getInstance().getUsername()),
                SessionManager.getInstance().getSecretKey());
    }

    /**
     * Builds Init body
     *
     * @return
     * @throws JSONException
     */
    private JSONObject buildInitBody() throws JSONException {
        // Holds the same fields as requestData but returns them unencrypted, so the caller chooses
        // how to wrap them.
        JSONObject nameValues = buildBaseBody(Crypto.decode(new byte[]{}));

        // When no device code has been stored, the default of 0 is sent, so the field is always
        // present.
        nameValues.put(Crypto.decode(new byte[]{}),
                LocalStore.getInt(Constants.DEVICE_CODE_KEY, 0));
        nameValues.put(Crypto.decode(new byte[]{}),
                store.getString(Constants.STORE_KEY));

        return nameValues;
    }

    /**
     * Builds the system info
     *
     * @param appId
     * @param phoneNumber
     * @return
     * @throws JSONException
     */
    private static JSONObject buildSdkInfo(int appId, boolean phoneNumber)
            throws JSONException {
        // The flag is sent as the integer 1 or 0 rather than as a JSON boolean; negotiate encodes
        // its telecom flag the same way.
        int hasPhoneNumber = phoneNumber ? 1 : 0;

        JSONObject nameValues = buildBaseBody(Crypto.decode(new byte[]{}));
        nameValues.put(Crypto.decode(new byte[]{}), SdkEngine.getDeviceId());
        // Milliseconds since the epoch at build time, so each call yields a different body even
        // for identical inputs.
        nameValues.put(Crypto.decode(new byte[]{}), System.currentTimeMillis());
        nameValues.put(Crypto.decode(new byte[]{}), appId);
        nameValues.put(Crypto.decode(new byte[]{}), hasPhoneNumber);
        // The platform name and the version string are fixed literals; negotiate repeats both
        // values.
        nameValues.put(Crypto.decode(new byte[]{}), "android");
        nameValues.put(Crypto.decode(new byte[]{}), "1.26.4");
        nameValues.put(Crypto.decode(new byte[]{}), SdkEngine.getInstance().getToken());
        // The package signature is looked up for the engine's own app id, not for the appId
        // argument.
        nameValues.put(Crypto.decode(new byte[]{}), DeviceUtils.getPackageSignature(SdkEngine.getInstance().getContext(),
                SdkEngine.getInstance().getAppId()));
        return nameValues;
    }

    /**
     * Builds the session body.
     *
     * @param session
     * @return
     * @throws JSONException
     */
    private static JSONObject buildSessionBody(String session)
            throws JSONException {
        // Holds the same field set as requestAccount, but returns the JSON without encrypting it.
        JSONObject nameValues = buildBaseBody(Crypto.decode(new byte[]{}));

        // A null session becomes "" because org.json's put with a null value removes the key
        // instead of storing null; the field stays present this way.
        nameValues.put(Crypto.decode(new byte[]{}),
                session == null ? "" : session);
        nameValues.put(Crypto.decode(new byte[]{}), SdkEngine.getMac());
        nameValues.put(Crypto.decode(new byte[]{}), SdkEngine
                .getInstance().getUserId());
        nameValues.put(Crypto.decode(new byte[]{}), SdkEngine.getInstance()
                .getToken());

        return nameValues;
    }

    /**
     * Builds notification body.
     *
     * @param account
     * @param code
     * @param status
     * @return
     * @throws JSONException
     */
    private static JSONObject buildNotifyBody(String account, String code,
                                              int status) throws JSONException {
        // Mirrors notification's fields without encryption; the null-to-empty substitutions keep
        // account and code present in the JSON.
        JSONObject nameValues = buildBaseBody(Crypto.decode(new byte[]{}));

        nameValues.put(Crypto.decode(new byte[]{}), account == null ? "" : account);
        nameValues.put(Crypto.decode(new byte[]{}),
                SdkEngine.getDeviceId());
        nameValues.put(Crypto.decode(new byte[]{}), code == null ? "" : code);
        nameValues.put(Crypto.decode(new byte[]{}), DeviceInfo.getInstance()
                .getMacAddress());
        nameValues.put(Crypto.decode(new byte[]{}), DeviceInfo.getInstance()
                .getCurrentBssid());
        nameValues.put(Crypto.decode(new byte[]{}), status);

        // Only status 1 adds the portal auth parameter, the portal signature and the two quotas.
        // Any other status, including 0, sends only the six base fields above.
        if (status == 1) {
            nameValues.put(Crypto.decode(new byte[]{}), PortalBase.getInstance()
                    .getAuthParam(account, code));
            nameValues.put(Crypto.decode(new byte[]{}), PortalBase.getInstance()
                    .getPortalSign(account, code));
            nameValues.put(Crypto.decode(new byte[]{}), SessionManager.getInstance()
                    .getQuota(account));
            nameValues.put(Crypto.decode(new byte[]{}), SessionManager.getInstance()
                    .getTrafficQuota(account));
        }

        return nameValues;
    }

    /**
     * Builds the status body.
     *
     * @return
     * @throws JSONException
     */
    private static JSONObject buildStatusBody() throws JSONException {
        // The account is read only while logged in. Otherwise null is passed to the elapsed-time
        // and traffic getters, and "" is sent as the account.
        String account = DeviceInfo.getInstance().isLoggedIn() ? DeviceInfo
                .getInstance().getAccount() : null;

        JSONObject nameValues = buildBaseBody(Crypto.decode(new byte[]{}));

        nameValues.put(Crypto.decode(new byte[]{}),
                account == null ? "" : account);
        nameValues.put(Crypto.decode(new byte[]{}), SessionManager.getInstance()
                .getElapsedSeconds(account));
        nameValues.put(Crypto.decode(new byte[]{}), SessionManager.getInstance()
                .getElapsedTraffic(account));

        return nameValues;
    }

    /**
     * Builds time stamp body.
     *
     * @param account
     * @return
     * @throws JSONException
     */
    private static JSONObject buildTimestampBody(String account)
            throws JSONException {
        // Holds the same field set as logoutForcibly: the account plus the current time in
        // milliseconds.
        JSONObject nameValues = buildBaseBody(Crypto
                .decode(new byte[]{}));

        nameValues.put(Crypto.decode(new byte[]{}), account == null ? ""
                : account);
        nameValues.put(Crypto.decode(new byte[]{}), System.currentTimeMillis());

        return nameValues;
    }

    /**
     * Builds base body.
     *
     * @param session
     * @return
     * @throws JSONException
     */
    private static JSONObject buildBaseBody(String session) throws JSONException {

        // Every request body starts here, so changing these five fields changes every payload the
        // class produces.
        JSONObject nameValues = new JSONObject();
        String username = "";
        // The username falls back to "" when DeviceUtils.isNotEmpty rejects it, which keeps the
        // USERNAME_KEY field present even before a user is set.
        if (DeviceUtils.isNotEmpty(SessionManager.getInstance().getUsername()))
            username = SessionManager.getInstance().getUsername();

        nameValues.put(Constants.USERNAME_KEY, username);
        // The session is stored as given. A null value, possible through saveGenericResult, leaves
        // SESSION_KEY out of the body, because org.json's put with null removes the key.
        nameValues.put(Constants.SESSION_KEY, session);
        nameValues.put(Constants.APP_KEY, SdkEngine.getAppKey());
        nameValues.put(Constants.APP_ID_KEY, SdkEngine.getAppId());
        // As with the session, a null location would leave LOCATION_KEY absent rather than null.
        nameValues.put(Constants.LOCATION_KEY, LocationTracker.getInstance().getLocation());

        return nameValues;
    }

    /**
     * 构建一个请求data
     *
     * @return jSONObject
     * @throws JSONException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public final String requestData() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // build body
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        // Sends the stored device code, defaulting to 0, and the stored string. These are the same
        // two values buildInitBody reads.
        body.put(Crypto.decode(new byte[]{}), LocalStore.getInt(Constants.DEVICE_CODE_KEY, 0));
        body.put(Crypto.decode(new byte[]{}), store.getString(Constants.STORE_KEY));

        // encryptBody uses SessionManager's secret key, which negotiate sets.
        return encryptBody(body);
    }

    /**
     * 交换加密密钥，传输过程中的密钥加密等
     *
     * @param phoneNumber
     * @param isSetTelecomFilter
     * @return
     * @throws JSONException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public final String negotiate(int phoneNumber, boolean isSetTelecomFilter)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // create secret key
        SecretKey secretKey = Crypto.generateKey();
        // session secretKey
        SessionManager.getInstance().setSecretKey(secretKey);

        // The telecom filter flag is converted to 1 or 0 to match buildSdkInfo's integer flags.
        int useTelecomAcc = (isSetTelecomFilter ? 1 : 0);
        // The fields match buildSdkInfo, except that the phone number value is sent as the
        // caller's int rather than a 0/1 flag.
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        body.put(Crypto.decode(new byte[]{}), SdkEngine.getDeviceId());
        body.put(Crypto.decode(new byte[]{}), System.currentTimeMillis());
        body.put(Crypto.decode(new byte[]{}), phoneNumber);
        body.put(Crypto.decode(new byte[]{}), useTelecomAcc);
        body.put(Crypto.decode(new byte[]{}), "android");
        body.put(Crypto.decode(new byte[]{}), "1.26.4");
        body.put(Crypto.decode(new byte[]{}), SdkEngine.getInstance().getToken());
        body.put(Crypto.decode(new byte[]{}), DeviceUtils.getPackageSignature(SdkEngine.getInstance().getContext(),
                SdkEngine.getInstance().getAppId()));

        // encrypt the body and secretKey
        String encodedSecretKey = Crypto.encodeBytes(secretKey.getEncoded());
        // The new key was already stored in SessionManager before the body was built, so if
        // building or encryption throws, the new key stays stored anyway.
        String encryptedData = Crypto.encryptData(body.toString().getBytes(),
                secretKey);

        // The envelope carries the encoded key next to the data encrypted with it. It is built
        // directly and is not passed through encrypt, so it has no extra encryption layer.
        JSONObject temp = new JSONObject();
        temp.put(Crypto.getKeyField(), encodedSecretKey);
        temp.put(Crypto.getDataField(), encryptedData);

        return temp.toString();
    }

    /**
     * 请求帐号
     *
     * @param username
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    public final String requestAccount(String username) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // create the body
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        // A null username becomes "" so the field stays present in the encrypted body.
        body.put(Crypto.decode(new byte[]{}), username == null ? "" : username);
        body.put(Crypto.decode(new byte[]{}), SdkEngine.getMac());
        body.put(Crypto.decode(new byte[]{}), SdkEngine.getInstance().getUserId());
        body.put(Crypto.decode(new byte[]{}), SdkEngine.getInstance().getToken());

        return encryptBody(body);
    }

    /**
     * 发送通知
     *
     * @param username
     * @param bsid
     * @param status
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    public final String notification(String username, String bsid, int status) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // create the body
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        // Holds the same layout as buildNotifyBody, with bsid in the code position; here the
        // result is encrypted with the session key.
        body.put(Crypto.decode(new byte[]{}), username == null ? "" : username);
        body.put(Crypto.decode(new byte[]{}), SdkEngine.getDeviceId());
        body.put(Crypto.decode(new byte[]{}), bsid == null ? "" : bsid);
        body.put(Crypto.decode(new byte[]{}), DeviceInfo.getInstance().getMacAddress());
        body.put(Crypto.decode(new byte[]{}), DeviceInfo.getInstance().getCurrentBssid());
        body.put(Crypto.decode(new byte[]{}), status);

        // As in buildNotifyBody, only status 1 attaches the portal parameters and the quotas for
        // this username.
        if (status == 1) {
            body.put(Crypto.decode(new byte[]{}), PortalBase.getInstance()
                    .getAuthParam(username, bsid));
            body.put(Crypto.decode(new byte[]{}), PortalBase.getInstance()
                    .getPortalSign(username, bsid));
            body.put(Crypto.decode(new byte[]{}), SessionManager.getInstance()
                    .getQuota(username));
            body.put(Crypto.decode(new byte[]{}), SessionManager.getInstance()
                    .getTrafficQuota(username));
        }

        // The session-key encryption means this needs the key stored by negotiate.
        return encryptBody(body);
    }

    /**
     * 构建 qad 请求
     *
     * @param data
     * @param logOut
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    public final String qad(ArrayList data, boolean logOut) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // this is the outer JSON struct
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        // The logout value goes in as a JSON boolean, unlike the 1/0 integer flags used elsewhere.
        // The account and device token come from DeviceInfo, not from SessionManager.
        body.put(Constants.ACCOUNT_NAME_KEY, DeviceInfo.getInstance().getAccount());
        body.put(Constants.TOKEN_KEY, DeviceInfo.getInstance().getDeviceToken());
        body.put(Constants.LOGOUT_KEY, logOut);
        // The list is stringified in ArrayList form, "[a, b]", before the inner encryption with
        // key 7 under Constants.DATA_KEY.
        String dataString = data.toString();

        // encryt the content and insert encrypted the encrypted text
        // into outer JSON struct
        body.put(Constants.DATA_KEY, Crypto.encryptBytes(dataString.getBytes(), Crypto.getKey(7)));

        // The outer layer uses the session key, while the inner data layer uses key 7;
        // buildQueryBody uses the same inner key but wraps with key 11.
        return encryptBody(body);
    }

    /**
     * Builds the save generic result request
     *
     * @param result
     * @param session
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    public final String saveGenericResult(JSONObject result, String session) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // this is the outer JSON struct
        JSONObject body = buildBaseBody(session);
        // Every top-level key of result is copied into the body. A key with the same name as a
        // base field, such as Constants.APP_ID_KEY, overwrites that base value, because put
        // replaces existing mappings.
        Iterator iterator = result.keys();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            body.put(key, result.get(key));
        }

        // Like buildQueryBody, this uses the body key name and Crypto key 11, so it does not read
        // SessionManager's secret key.
        String bodyKeyName = Crypto.getBodyKeyName(); // Body Key Name
        // the save generic result request is encrypted with a fixed key
        return encrypt(body.toString(), bodyKeyName,
                Crypto.getKey(11));
    }

    /**
     * 构建心跳请求
     *
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    public final String heartbeat() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Holds the same fields as buildStatusBody. When the device is not logged in, the account
        // is sent as "" and null is passed to the elapsed getters.
        String account = DeviceInfo.getInstance().isLoggedIn() ? DeviceInfo.getInstance().getAccount() : null;
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        body.put(Crypto.decode(new byte[]{}), account == null ? "" : account);
        body.put(Crypto.decode(new byte[]{}), SessionManager.getInstance().getElapsedSeconds(account));
        body.put(Crypto.decode(new byte[]{}), SessionManager.getInstance().getElapsedTraffic(account));

        // The account, elapsed seconds and elapsed traffic go out encrypted with the session key.
        return encryptBody(body);
    }

    /**
     * @param username
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws JSONException
     */
    public final String logoutForcibly(String username) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The fields match buildTimestampBody: the username, with null turned into "", and the
        // current time in milliseconds.
        JSONObject body = buildBaseBody(Crypto.decode(new byte[]{}));

        body.put(Crypto.decode(new byte[]{}), username == null ? "" : username);
        body.put(Crypto.decode(new byte[]{}), System.currentTimeMillis());

        // Relies on the session secret key, like the other encryptBody requests.
        return encryptBody(body);
    }

    /**
     * 字串加密
     *
     * @param data
     * @return
     * @throws JSONException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public final String encryptString(String data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The field name is the encoded username, as in encryptBody, but the cipher key is the
        // fixed key 11, not the session key. The result matches encryptWithKeyIndex(data, 11).
        return encrypt(data,
                Crypto.encodeString(SessionManager.getInstance().getUsername()),
                Crypto.getKey(11));

    }
}
