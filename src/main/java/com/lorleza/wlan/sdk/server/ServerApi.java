/*
 * Sends the SDK's JSON requests to a remote server by HTTP POST and turns each numeric return code
 * into a Result value. Every session-bound call first goes through ensureConnected. When no valid
 * session exists, that method runs negotiate, which may follow one server redirect, saves the
 * confirmed server URL in LocalStore and sets the shared sessionValid flag that later calls read.
 * Request bodies come from RequestBuilder. Replies pass through postJson, which takes them as
 * plain JSON or decrypts them with the session key or a key from Crypto.keyByIndex. A return code
 * of 1000 clears the session so the next call negotiates again, and network and status failures
 * become distinct Result values instead of being thrown.
 */
package com.lorleza.wlan.sdk.server;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.core.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.portal.PortalBase;
import com.lorleza.wlan.sdk.report.DeviceUtils;
import com.lorleza.wlan.sdk.report.Http;
import com.lorleza.wlan.sdk.report.ReportManager.ResultType;
import com.lorleza.wlan.sdk.request.RequestBuilder;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.settings.SdkConfig;
import com.lorleza.wlan.sdk.storage.LocalStore;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi extends Http {
    private static final String TAG = "WLANSDK";
    /**
     * Byte strings that checkConnectivity decrypts and looks for in the body of the check page; a
     * match from any entry counts as reaching the server.
     */
    public static final byte[][] redirectMarkers = { new byte[]{-104, -107, 16, -127, -87, -86, 87} } ;
    /** The marker the server's pages carry, the same as redirectMarkers. */
    public static final String DETECT_KEYWORD = Crypto.decrypt(redirectMarkers[0]);
    private static byte[] aesKey = null;
    private static byte[] sessionKey = null;
    private static final byte[] emptyKey = null;
    private static volatile ServerApi instance = null;
    /**
     * Each request path is kept as a byte array and becomes a string only through Crypto.decrypt
     * at the call that uses it; the string is then appended directly to the server URL, with no
     * separator added here.
     */
    private static final byte[] negotiatePath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 24, 61, -71, -68, 53, 54, -68, 50, 48, -57};
    private static final byte[] heartBeatTypeOnePath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 27, 62, -70, 49, -69, -77, 59, -70, 50, 79};
    private static final byte[] heartBeatTypeTwoPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 27, 62, -70, 49, -69, -77, 59, -70, 50, -70, 77};
    private static final byte[] requestDataPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 29, 58, 50, 50, -59};
    private static final byte[] requestAccountPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, -97, -71, -72, -66, -75, 53, -75, 79};
    private static final byte[] spareLogPathBytes = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68,
		    -68, -75, 56, 45, 46, 51, -78, -51};
    private static final byte[] loginLogPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68,
		    -65, 59, 66};
    private static final byte[] logoutLogPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68, -68, -75, 56, 45, 46, 51, -77, -52};
    private static final byte[] logoutForciblyPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68, -68, -75, 56, 45, 36, 60, 54, 76};
    private static final byte[] genericLogPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68, -58};
    private static final byte[] sendApDataPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, -97, 50, 54, -70, -68, -57};
    private static final byte[] queryApDataPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, -105, -80, 58, 71};
    private static final byte[] apErrorLogPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 22, 55, -66, -59};
    private static final byte[] notificationTypeOnePath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 24, 56, 53, 54, 63, 63, -67, -71, 50, 54, -69, 56, 66};
    private static final byte[] notificationTypeTwoPath = new byte[]{-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 24, 56, 53, 54, 63, 63, -67, -71, 50, 54, -69, 56, -73, 77};
    /**
     * Built-in server URL that getDefaultServerUrl decrypts when LocalStore holds no server URL.
     */
    private static final byte[] defaultServerUrlBytes = new byte[]{-74, -72, -70, -99, 50, -72, -73, 60, -68, -73, 55, -70, 58, -73, 55, 60, 63, 52, 55, 60, -66, -7};
    private static final byte[] spareServerBytes = new byte[]{-74, -72, -70, -99, 50, -72, -73, 57, -71, -73, 55, -71, 56, -74, 52, 59, -73, -75, -72, -7};
    private static final byte[] defaultServerIpBytes = new byte[]{-74, -72, -70, -99, 50, -72, 21, 50, -69, 28, 28, -68, 53, 53, -76, -73, 63, 63, 27, 30, -66, -71, 25, 30, 62, 24, 21, 50, -69, 80};

    /**
     * Both are obtained once in the constructor; if either lookup throws, the field stays null and
     * later calls fail inside their catch-all handlers rather than throwing.
     */
    private LocalStore preferenceStore = null;
    private RequestBuilder requestBuilder = null;

    /**The server url to send data*/
    private String serverUrl = null;
    
    /**
     * Set only by a successful negotiate and cleared by resetSession or a failed negotiate;
     * isSessionValid also requires a non-empty username in SessionManager, so the flag alone does
     * not mean a session exists.
     */
    private boolean sessionValid = false;

    /**
     * Private so that getInstance is the only way to build the object; any failure to obtain
     * LocalStore or RequestBuilder is swallowed here.
     */
    private ServerApi() {
        try {
            preferenceStore = LocalStore.getInstance();
            requestBuilder = RequestBuilder.getInstance();
            
        } catch (Throwable ignore) {
        }
    }
    
    /**
     * Reads RETURN_CODE as a string and parses it as a decimal int, e.g. "1000" gives 1000; a
     * missing key throws JSONException and a non-numeric value throws NumberFormatException, and
     * the public callers turn both into CommunicateServerError.
     */
    private static int parseReturnCode(JSONObject reply) throws JSONException {
        String codeString = reply.getString(Constants.RETURN_CODE);
        int ret = Integer.parseInt(codeString);
        return ret;
    }
    
    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built object, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static ServerApi getInstance() {
        if (null == instance) {
            synchronized (ServerApi.class) {
                if (null == instance) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }
    
    /**Post a body to the given url, a reply is decrypted with the session key
     * @throws JSONException*/
    private JSONObject sendEncrypted(String url, String body) throws SocketTimeoutException, ConnectException, 
                    ServerStatusException, IOException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, 
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        
        // Takes whatever key SessionManager holds at this moment; postJson only uses it when the
        // reply arrives encrypted.
        SessionManager session = SessionManager.getInstance();
        SecretKey ska = session.getSecretKey();
        return postJson(url, body, ska);
    }
	
    /**Post a body to the given url and path, a reply is decrypted with the session key
     * @throws JSONException*/
    private JSONObject sendEncrypted(String url, String path, String body) throws SocketTimeoutException, 
                    ServerStatusException, IOException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, 
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        
		// Joins url and path by plain concatenation, so the decrypted path is placed right after
		// the server URL with nothing inserted between them.
		return sendEncrypted(url + path, body);
	}
    
    /**Post a JSON body to the given url, an encrypted reply is decrypted with the given key
     * @throws JSONException */
    private JSONObject postJson(String url, String body, SecretKey ska) throws SocketTimeoutException, ServerStatusException, 
                    IOException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, 
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        
        // Every request is a JSON POST carrying the SDK's user agent; the final false argument is
        // passed to Http.request unchanged.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        HttpResult result = request(url, Constants.POST_METHOD, body, Constants.USER_AGENT, headers, false);
        
        // Any status other than 200, including other 2xx codes such as 204, becomes a
        // ServerStatusException so callers can map it to CommunicateServerStatusError.
        if (result.getStatusCode() != 200) {
            throw new ServerStatusException("Server Status Code Error: " + result.getStatusCode());
        }
        
        String content = result.getBody();
        JSONObject replyFrame = new JSONObject(content);
        // The reply is a JSON object whose first key's value is taken as the payload; an empty
        // object makes keys().next() throw, which callers treat as a general communication error.
        String entity = replyFrame.getString(replyFrame.keys().next());
        
        JSONObject reply = replyFrame;
        // A reply that already carries RETURN_CODE at the top level is returned as is; otherwise
        // the first value is decrypted with ska and parsed, so a frame holding one encrypted
        // string becomes the inner object with its own return code.
        if (!replyFrame.has(Constants.RETURN_CODE)) {
            String data = Crypto.decrypt(entity.getBytes(), ska);
            reply = new JSONObject(data);
        }
        
    	return reply;
    }
    
    /**
     * Only clears the flag; the username in SessionManager and the stored server URL stay, and the
     * next ensureConnected call negotiates again.
     */
    private void resetSession() {
        sessionValid = false;
    }    
    
    /**
     * Copies the server's option maps into SdkConfig: every key under BOOLEAN_OPTIONS goes to
     * setBooleanOption and every key under INT_OPTIONS to setIntOption. A value of the wrong type
     * throws and the catch stops the copying, so options set before that point stay applied and
     * the rest are skipped.
     */
    private static void applyConfig(JSONObject config) {
        try {
            if (config.has(Constants.OPTIONS)) {
                JSONObject options = config.getJSONObject(Constants.OPTIONS);
                if (options.has(Constants.BOOLEAN_OPTIONS)) {
                    JSONObject booleans = options.getJSONObject(Constants.BOOLEAN_OPTIONS);
                    @SuppressWarnings("rawtypes")
                    Iterator keys = booleans.keys();
                    while(keys.hasNext()) {
                        String key =(String) keys.next();
                        SdkConfig.setBooleanOption(key, booleans.getBoolean(key));
                    }
                }
                if (options.has(Constants.INT_OPTIONS)) {
                    JSONObject ints = options.getJSONObject(Constants.INT_OPTIONS);
                    @SuppressWarnings("rawtypes")
                    Iterator keys = ints.keys();
                    while(keys.hasNext()) {
                        String key =(String) keys.next();
                        SdkConfig.setIntOption(key, ints.getInt(key));
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }
    
    /**
     * Gate for every session-bound call: with a valid session it returns Success at once,
     * otherwise it negotiates with two as numRedirects and the re-login flag from DeviceInfo. On
     * success it reloads serverUrl from LocalStore, where a successful negotiate saves the
     * confirmed URL, so later paths are appended to that URL. A thrown error leaves the result as
     * Failed.
     */
    private Result ensureConnected() {
        Result result = Result.Failed;

        try
        {
            if (!isSessionValid()) {
                DeviceInfo deviceInfo = DeviceInfo.getInstance();
                boolean shouldReLogin = deviceInfo.shouldReLogin();
                result = negotiate(2, shouldReLogin);
            } else {
                result = Result.Success;
            }
            
            if (result == Result.Success) {
                serverUrl = preferenceStore.getString(Constants.SERVER_URL_KEY);
            }
        } catch (Throwable ignore) {
        }
            
        return result;
    }
    
    /**
     * True only when the flag is set and SessionManager also has a non-empty username; either one
     * missing makes ensureConnected renegotiate.
     */
    private boolean isSessionValid() {
        boolean valid = false;
        if (sessionValid) {
            SessionManager session = SessionManager.getInstance();
            valid = DeviceUtils.isNotEmpty(session.getUsername());
        }
            
        return valid;
    }
    
    /**
     * Falls back to the stored URL only when no URL is cached, and returns Failed only when both
     * are null; once serverUrl is set, LocalStore is not read again here.
     */
    private Result checkServerUrl() {
        Result result = Result.Success;
        if (serverUrl == null) {
            // In case no valid URL is found, try loading one from the preference store
            serverUrl = preferenceStore.getString(Constants.SERVER_URL_KEY);

            if (serverUrl == null) 
                result = Result.Failed;    
        }    
            
        return result;
    }
    
    /**
     * Request data from server.
     * @return result
     */
    public final Result requestData() {
        JSONObject response;
        
        int returnCode;
        
        // Fetches portal data once a session exists: code 0 hands DATA_KEY to PortalBase and
        // writes 0 under STATE_KEY, code 1000 drops the session and returns SessionExpired so that
        // a retry negotiates first, and any other code gives UnknownReturnCode.
        Result result = ensureConnected();
        
        if (result == Result.Success) {
            try {
                String path = Crypto.decrypt(requestDataPath);
                
                response = sendEncrypted(serverUrl, path, requestBuilder.requestData());
                returnCode = parseReturnCode(response);
                switch (returnCode) {
                case 0:
                    PortalBase portal = PortalBase.getInstance();
                    portal.setPortalData(response.getString(Constants.DATA_KEY));
                    // STATE_KEY is written only after getString and setPortalData have run, so a
                    // reply without DATA_KEY throws first and leaves the stored state unchanged.
                    preferenceStore.putInt(Constants.STATE_KEY, 0);
                    result = Result.Success;
                    break;
                case 1000: // Session expired, need negotiation.
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        
        return result;
    }

    /**
     * SendHeartBeat to server to maintain heart beat
     * @param type 1 or 2
     * @return result
     */
    public final Result sendHeartBeat(int type) {
        int returnCode;
        Result result = ensureConnected();
        
        if (result == Result.Success) {
            try {
                // Types 1 and 2 pick different heartbeat paths; any other type leaves the path
                // empty, so the heartbeat body is posted to the bare server URL.
                String path = "";
                switch(type) {
                case 1:
                    path = Crypto.decrypt(heartBeatTypeOnePath);
                    break;
                case 2:
                    path = Crypto.decrypt(heartBeatTypeTwoPath);
                    break;
                default:
                    break;
                }                
                JSONObject hbReply = sendEncrypted(serverUrl, path, requestBuilder.heartbeat());
                returnCode = parseReturnCode(hbReply);
                switch (returnCode) {
                case 0:
                    result = Result.Success;
                    break;
                case 1000: // Session expired, need negotiation.
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 

        return result;
    }

    /**
     * Negotiate with server. Nothing is sent while the session is still valid.
     * The negotiate request is sent at most twice, following a server url that differs from the one used.
     * @param numRedirects Passed on to the negotiate request body
     * @param shouldReLogin Passed on to the negotiate request body
     * @return result
     */
    public final Result negotiate(int numRedirects, boolean shouldReLogin) {
        
        Result result = Result.Failed;
        JSONObject reply = null;
        
        // A live session ends the call before any request body is built or any URL is read.
        if (isSessionValid()) {
            return Result.Success;
        }
        
        // The attempt count is fixed at two whatever numRedirects holds: one request to the
        // starting URL and, when the server names a different valid URL, at most one more to that.
        int redirects = 2;
        try {
            // The body is built once and reused on every attempt, including the one sent to a
            // redirected URL.
            String requestBody = requestBuilder.negotiate(numRedirects, shouldReLogin);

            int ret = -1;
            // Starts from the stored server URL and falls back to getDefaultServerUrl when that is
            // empty.
            String initUrl = preferenceStore.getString(Constants.SERVER_URL_KEY);
            if (!DeviceUtils.isNotEmpty(initUrl)) {
            	initUrl = getDefaultServerUrl();
            }

            // Example: the first reply from A returns code 0 with server URL B; B differs from A
            // and is a URL, so initUrl becomes B and redirects drops to 1. If B's reply names B
            // again, the session is set up; if it names C, the loop ends with redirects at 0 and
            // the result becomes RedirectFailed.
            for (; redirects > 0; redirects--) {
            	reply = sendEncrypted(initUrl, Crypto.decrypt(negotiatePath), requestBody);
                ret = parseReturnCode(reply);
                
                switch (ret) {
                case 0: // Negotiation succeeded.
                	// The username goes to SessionManager before the URL check, so it is kept even
                	// when this attempt ends in a redirect or a retry.
                	String username = reply.getString(Constants.USERNAME_KEY);
                	SessionManager session = SessionManager.getInstance();
                	session.setUsername(username);
                	serverUrl = reply.getString(Constants.SERVER_URL_KEY);
                	serverUrl = serverUrl.replace("\\", "");
                	// Both values must be longer than one character; otherwise the break below
                	// leaves only the switch and the loop sends again to the same initUrl.
                	if (username.length() > 1 && serverUrl.length() > 1) {
                		// The session counts as set up only when the server names the URL it was
                		// just reached at, compared without regard to case; only then are options,
                		// token and store data saved and the flag set.
                		if (initUrl.equalsIgnoreCase(serverUrl)) {
                			applyConfig(reply);
                			// Saves initUrl rather than the server's spelling of it, so
                			// ensureConnected reloads exactly the URL that answered.
                			preferenceStore.putString(Constants.SERVER_URL_KEY, initUrl);
                			if (reply.has(Constants.TOKEN_KEY)) {
                				DeviceInfo deviceInfo = DeviceInfo.getInstance();
                                deviceInfo.setToken(reply.getString(Constants.TOKEN_KEY));
                			}
                			if (reply.has(Constants.STORE_KEY)) {
                                preferenceStore.putString(Constants.STORE_KEY, reply.getString(Constants.STORE_KEY));
                                PortalBase portalData = PortalBase.getInstance();
                                // refresh runs after the new STORE_KEY value has been written to
                                // LocalStore.
                                portalData.refresh();
                            }
                            sessionValid = true;
                            result = Result.Success;
                            return result;
                		} 
                		
                		// A redirect is followed only when DeviceUtils.isUrl accepts the new URL;
                		// otherwise the next attempt goes to the same initUrl.
                		if (DeviceUtils.isUrl(serverUrl)) {
                		    initUrl = serverUrl;
                		}
                	} 
                	
                	// Leaves the switch, not the loop, so the next attempt follows while any
                	// remain.
                	break; 
                // Codes 1, 2, 4, 5 and 7 end negotiation at once with their own Result, skipping
                // the sessionValid reset and the RedirectFailed check below.
                case 1:
                    result = Result.TokenMismatch;
                    return result;
                case 2:
                    result = Result.NoLifetime;
                    return result;
                case 5:
                    result = Result.ServerRefused;
                    return result;
                case 4:
                    result = Result.AuthenticationFailed;
                    return result;
                case 7:
                    result = Result.VerificationFailed;    
                    return result;
                // Any other code, 1000 included, just moves on to the next attempt.
                default:
                    break;
                }
            } 
        } catch (SocketTimeoutException ste) {
            result = Result.CommunicateServerTimeout;
        } catch (ConnectException ce) {
            result = Result.CommunicateServerNoNetwork;
        } catch (ServerStatusException sse) {
            result = Result.CommunicateServerStatusError;
        } catch (Throwable ignore) {
            result = Result.CommunicateServerError;
        } 
        
        // Reached when the attempts run out or an exception was caught; both mean no session, and
        // only exhausted attempts replace the result with RedirectFailed.
        sessionValid = false;
        if(redirects==0) {
            result = Result.RedirectFailed;
        }
        
        return result;
    }
    
    /**
     * Asks the server for an account for the given phone once a session exists; on code 0 the
     * DATA_KEY value goes to PortalBase.setAccount. Codes 3 and 6 both map to GetAccountFailed, 4
     * to AuthenticationFailed and 8 to BlacklistAp.
     */
    public final Result requestAccount(String phone) {
        int returnCode;
            
        Result result = ensureConnected();
        if (result == Result.Success) {
            try {
                String path = Crypto.decrypt(requestAccountPath);
                JSONObject regReply = sendEncrypted(serverUrl, path, requestBuilder.requestAccount(phone));
                returnCode = parseReturnCode(regReply);
                switch (returnCode) {
                case 0:
                    PortalBase portalData = PortalBase.getInstance();
                    String eccentity = regReply.getString(Constants.DATA_KEY);
                    portalData.setAccount(eccentity);
                    result = Result.Success;
                    break;
                case 1000: // Session expired, need negotiation.
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                case 8:
                    result = Result.BlacklistAp;
                    break;
                case 4:// Authentication failed
                    result = Result.AuthenticationFailed;
                    break;   
                case 3:// request account failed
                    result = Result.GetAccountFailed;
                    break;  
                case 6:// request account failed
                    result = Result.GetAccountFailed;
                    break;  
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        return result;
    }

    /**
     * Needs only a server URL, not a session: it uses the cached or stored URL without negotiating
     * and returns Failed when neither exists. The body is encrypted by RequestBuilder and the
     * reply is read with Crypto.keyByIndex(11) instead of the session key, so the call does not
     * depend on a negotiated session.
     */
    public final Result sendLog(String data, ResultType type) {
        Result result = Result.Failed;     
            
        String path = null;    
        int returnCode;
            
        // Same fallback as checkServerUrl, written out inline.
        if (serverUrl == null) {
            // In case no valid URL is found, try loading one from the preference store
            serverUrl = preferenceStore.getString(Constants.SERVER_URL_KEY);

            if (serverUrl == null) 
            {
                result = Result.Failed;    
            } else {
                result = Result.Success;  
            }
        } else {
            result = Result.Success; 
        }
        
        if (result == Result.Success) {
            try {
                // Login, logout, generic and AP-error results each have their own path; any other
                // ResultType leaves path null.
                if (type == ResultType.LoginResult) {
                    path = Crypto.decrypt(loginLogPath);
                } else if (type == ResultType.LogoutResult) {
                    path = Crypto.decrypt(logoutLogPath);
                } else if (type == ResultType.GenericResult){
                    path = Crypto.decrypt(genericLogPath);
                } else if (type == ResultType.ApErrorResult){
                    path = Crypto.decrypt(apErrorLogPath);
                }
                
                String body = requestBuilder.encryptString(data);
                JSONObject logReply = postJson(serverUrl + path, body, Crypto.keyByIndex(11));
                returnCode = parseReturnCode(logReply);
                switch (returnCode) {
                case 0:
                    result = Result.Success;
                    break;
                // A 1000 reply clears the session flag here as well, though this call never
                // negotiates; the next session-bound call will.
                case 1000: // Session expired
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        return result;
    }

    /**
     * SendNotification to server
     * @param type 1 or 2
     * @return result
     */
    public final Result sendNotification(String ssid, String bssid, int type) {
        int returnCode;
        Result result = ensureConnected();

        if (result == Result.Success) {
            try {
                // As with heartbeats, type selects one of two paths and any other value posts to
                // the bare server URL; the type is also passed into the request body.
                String path = "";
                switch(type) {
                case 1:
                    path = Crypto.decrypt(notificationTypeOnePath);
                    break;
                case 2:
                    path = Crypto.decrypt(notificationTypeTwoPath);
                    break;
                default:
                    break;
                }                

                String body = requestBuilder.notification(ssid, bssid, type);
                JSONObject nReply = sendEncrypted(serverUrl, path, body);
                returnCode = parseReturnCode(nReply);
                switch (returnCode) {
                case 0:
                    result = Result.Success;
                    break;
                case 1000: // Session expired, need negotiation.
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        
        return result;
    }	
    
    /**
     * Sends the given list and reset flag to the server and, on code 0, decrypts the AP_DATA_KEY
     * value with Crypto.keyByIndex(7), parses it as a JSON array and saves its objects through
     * DeviceInfo.saveApData.
     */
    public final Result queryApData(ArrayList list, boolean reset) {
        JSONObject reply = null;
        ArrayList objs = new ArrayList();
            
        int returnCode;
        Result result = ensureConnected();
        if (result == Result.Success) {
            try {
                String path = Crypto.decrypt(queryApDataPath);
                reply = sendEncrypted(serverUrl + path, requestBuilder.qad(list, reset));
                returnCode = parseReturnCode(reply);
                switch (returnCode) {
                case 0:
                    // result already holds Success from ensureConnected, so code 0 without
                    // AP_DATA_KEY, or with an empty value, still returns Success and saves
                    // nothing.
                    boolean hasChannel = reply.has(Constants.AP_DATA_KEY);
                    if (hasChannel) {
                        String json = reply.get(Constants.AP_DATA_KEY).toString();
                        if (json != null && json.length() > 0)
                        {
                            // Example: AP data that decrypts to an array of three objects adds
                            // those three to objs in array order, and they are saved in one call.
                            String deJson = Crypto.decrypt(json.getBytes(), Crypto.keyByIndex(7));
                            JSONArray jsonArray = new JSONArray(deJson);
                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                objs.add(jsonObject);
                            }
                            DeviceInfo deviceInfo = DeviceInfo.getInstance();
                            deviceInfo.saveApData(objs);
                        }
                        result = Result.Success;
                    }
                    break;
                case 1000: 
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        
        return result;
    }
	
    /**
     * Needs a session but, like sendLog, posts through postJson with Crypto.keyByIndex(11) rather
     * than the session key. Only the map's values are sent, each cast to JSONObject; a value of
     * any other type throws ClassCastException and the call returns CommunicateServerError. The
     * keys are ignored and the order follows the map's iteration order.
     */
    public final Result sendApData(HashMap map) {
        int returnCode;
        Result result = ensureConnected();
        if (result == Result.Success) {
            try {
                String path = Crypto.decrypt(sendApDataPath);
                ArrayList list = new ArrayList();
                Set set = map.entrySet();
                Iterator iter = set.iterator();
                while(iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    list.add((JSONObject)entry.getValue());
                }
                JSONObject reply = postJson(serverUrl + path, RequestBuilder.buildQueryBody(list), Crypto.keyByIndex(11));
                returnCode = parseReturnCode(reply);
                switch (returnCode) {
                case 0:
                    result = Result.Success;
                    break;
                case 1000: 
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        
        return result;
    }	

    /** The server URL set in LocalStore (SERVER_URL_KEY) when there is one, else the built-in one. */
    public final String getDefaultServerUrl() {
        // Starts from the cached serverUrl, which is returned only when the lookup or decryption
        // throws; an empty stored value falls through to the decrypted built-in URL.
        String url = serverUrl;

        try {
            String configured = LocalStore.getInstance().getString(Constants.SERVER_URL_KEY);
            if (DeviceUtils.isNotEmpty(configured)) {
                return configured;
            }
            String initPath = Crypto.decrypt(defaultServerUrlBytes);
            url = initPath;
        } catch (Throwable t) {
        }

        return url;
    }

    /**
     * Fetches the check page with a GET to the default server URL plus "/" and CHECK_PATH, and
     * returns true only if the body contains one of the decrypted redirectMarkers; any failure,
     * including a null body, gives false.
     */
    public final boolean checkConnectivity() {
        boolean connected = false;
        try {
            String initUrl = getDefaultServerUrl();
            String checkurl = initUrl + "/" + Constants.CHECK_PATH;
            HttpResult result = request(checkurl, Constants.GET_METHOD, Constants.USER_AGENT, false);
            String htmlbody = result.getBody();
            // Keeps scanning after a match; a later entry can only set the flag to true, never
            // back to false.
            for (int i=0;i<redirectMarkers.length;i++) {
                String dec = Crypto.decrypt(redirectMarkers[i]);
                if (htmlbody.contains(dec))
                    connected = true;
            }
        } catch (Throwable t) {
        }

        return connected;
    }
    
    /**
     * Asks the server, within a session, to log out the given uid; only code 0 counts as success,
     * and 1000 drops the session.
     */
    public final Result logoutForcibly(String uid) {
        int returnCode;
        Result result = ensureConnected();
        if (result == Result.Success) {
            try {
                String path = Crypto.decrypt(logoutForciblyPath);
                JSONObject reply = sendEncrypted(serverUrl, path, requestBuilder.logoutForcibly(uid));
                returnCode = parseReturnCode(reply);
                switch (returnCode) {
                case 0:
                    result = Result.Success;
                    break;
                case 1000: // Session expired, need negotiation.
                    resetSession();
                    result = Result.SessionExpired;
                    break;
                default:
                    result = Result.UnknownReturnCode;
                    break;
                }
            } catch (SocketTimeoutException e) {
                result = Result.CommunicateServerTimeout;
            } catch (ConnectException e) {
                result = Result.CommunicateServerNoNetwork;
            } catch (ServerStatusException e) {
                result = Result.CommunicateServerStatusError;
            } catch (Throwable ignore) {
                result = Result.CommunicateServerError;
            }
        } 
        return result;
    }
    
    /**
     * Raised by postJson for any non-200 status. It extends Throwable directly rather than
     * Exception and keeps the message in its own field, which getMessage returns; as an inner
     * class it can only be created from a ServerApi instance.
     */
    public final class ServerStatusException extends Throwable {

        private static final long serialVersionUID = 1L;
        private String message = null;

        public ServerStatusException(String msg) {
            message = msg;
        }

        @Override
        public final String getMessage() {
            return this.message;
        }
    }
}
