/*
 * Logs in through a two-step token exchange with an HTTP API whose base URL, secret, method names
 * and signing key are produced by Crypto.decode when the class loads. login calls the first method
 * without a token and reads a token from the JSON reply. It then calls the second method with that
 * token and reports Success when that reply's success flag is true. Each query string comes from
 * buildSignedUrl, whose sign parameter is a digest of the same names and values run together.
 * Logout with stored portal info is handed to ServerApi.logoutForcibly.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.crypto.Crypto;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenPortal extends PortalBase implements PortalBase.PortalCallback {
	private static final String SUCCESS_KEY = "success";
	private static final String CODE_KEY = "code";
	private static final String TOKEN_USED_CODE = "TOKEN_HAS_USED";
	private static final String SUB_ERROR_KEY = "subErrorCode";
	
	private static String baseUrl = Crypto.decode(new byte[]{});
	private static String secretKey = Crypto.decode(new byte[]{});

	private static String APP_KEY_NAME = "appKey";

	private static String methodKey = Crypto.decode(new byte[]{});
	private static String tokenKey = Crypto.decode(new byte[]{});

	private static String signKey = Crypto.decode(new byte[]{});

	private static String TOKEN_NAME = "token";
	private static String SIGN_NAME  = "sign";
	private static String METHOD_NAME = "method";

	private static String EMPTY_VALUE = "";
	private static String API_VERSION = "1.0";


	private static String pendingToken;

	/**
	 * Puts signKey on both sides of the input, digests the result with SIGN_DIGEST and upper-cases
	 * it.
	 */
	private static String signUpper(String s) {
		return Crypto.digest(signKey + s + signKey, Constants.SIGN_DIGEST).toUpperCase();
	}

	/**
	 * Reads the GET body line by line and joins the lines with no separator before parsing.
	 * getBytes and InputStreamReader use the platform default charset. A body that is not a JSON
	 * object throws JSONException to the caller.
	 */
	private static JSONObject fetchJson(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException, JSONException {
		String urlGet = request(url, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody();
		ByteArrayInputStream in = new ByteArrayInputStream(urlGet.getBytes());
		BufferedReader reader= new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = "";
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		final String result = sb.toString();
		return new JSONObject(result);
	}

	private static JSONObject fetchJsonWithParams(final String baseUrl, String params) throws IOException, KeyManagementException, NoSuchAlgorithmException, JSONException {
		final String apiUrl = baseUrl + "?" + params;
		return fetchJson(apiUrl);
	}

	/**
	 * Runs names and values together in the order appKey, method, optional token, version. For
	 * method m and token t, the input to signUpper is "appKey", secretKey, "methodm", "tokent",
	 * EMPTY_VALUE and "1.0".
	 */
	private static String buildSignedQuery(final String method, String token) {
		String q = APP_KEY_NAME + secretKey;
		q += METHOD_NAME + method;
		q += token != null ? (TOKEN_NAME + token) : "";
		q += EMPTY_VALUE + API_VERSION;
		return signUpper(q);
	}

	/**
	 * Builds name=value pairs joined by "&" in the same order as the signed string and appends
	 * sign last. Values are inserted without URL encoding.
	 */
	private static String buildSignedUrl(final String method, String token) {
		String s = APP_KEY_NAME + "=" + secretKey + "&";
		s += METHOD_NAME + "=" + method;
		s += token != null ? ("&" + TOKEN_NAME+ "=" + token) : "";
		s += "&" + EMPTY_VALUE + "=" + API_VERSION;
		s += "&" + SIGN_NAME + "=" + buildSignedQuery(method, token);
		return s;
	}
	
	
	@Override
	public final Result login(String username, String password, LoginType loginType) {
		try {
			final String method = methodKey;
			String urlParams = buildSignedUrl(method, null);
			JSONObject result = fetchJsonWithParams(baseUrl, urlParams);
			// getBoolean throws if the flag is missing, and that exception ends in Failed.
			final boolean success = result.getBoolean(SUCCESS_KEY);
			if (!success) {
				final int code = result.getInt(CODE_KEY);
				// Code 9 with a subErrorCode equal to TOKEN_HAS_USED, ignoring case, counts as
				// already logged in. Any other failure falls through to reading the token, which
				// throws if absent and so ends in Failed.
				if (code == 9 && result.getString(SUB_ERROR_KEY).equalsIgnoreCase(TOKEN_USED_CODE)) {
					return Result.AlreadyLogin;
				}
			}
			final String token = result.getString(TOKEN_NAME);

			final String method2 = tokenKey;
			String urlParams2 = buildSignedUrl(method2, token);
			JSONObject result2 = fetchJsonWithParams(baseUrl, urlParams2);
			if (result2.getBoolean(SUCCESS_KEY)) {
				return Result.Success;
			}
		} catch (Throwable throwable) {
		}
		return Result.Failed;
	}

	@Override
	public final Result login(String username, String password) {
		return null;
	}

	@Override
	public final Result logout() {
		return null;
	}

	@Override
	public final String getPortalInfo() {
		return "";
	}

	/**
	 * Any exception from ServerApi leaves the Failed default in place.
	 */
	@Override
	public final Result logout(String portalInfo) {
		Result result = Result.Failed;
		try {
			result = ServerApi.getInstance().logoutForcibly(portalInfo);
		} catch (Throwable e) {
		}
		return result;
	}
	
	@Override
	public final boolean supportsAutoLogin() {
		return false;
	}
}
