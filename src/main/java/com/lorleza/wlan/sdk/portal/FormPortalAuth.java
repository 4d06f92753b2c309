/*
 * Logs in through a captive portal that serves a login form. login first probes STATUS_URL with
 * the inherited check. When login is required, it treats the probe's responseBody as the portal
 * page address and fetches that page. It reads the form named "loginForm" as Action, Method and
 * Params, resolves a relative action against the page address and sends the params as a JSON body.
 * It then probes again to decide the result. The logout methods and the two-argument login return
 * fixed results, and one lazily created instance is shared by all callers.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.server.ServerApi;
import com.lorleza.wlan.sdk.settings.Constants;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("resource")
public class FormPortalAuth extends PortalBase implements PortalBase.PortalCallback {

    private static FormPortalAuth instance = null;
    private String token;

    private FormPortalAuth() {
    }

    /**
     * The instance is created on first call, and the null test is repeated inside the class lock
     * so that two threads passing the outer test together build only one object.
     */
    public static FormPortalAuth getInstance() {
        if (instance == null) {
            synchronized (FormPortalAuth.class) {
                if (instance == null) {
                    instance = new FormPortalAuth();
                }
            }
        }
        return instance;
    }

    @Override
    public final WLANSDKManager.Result logout() {
        return WLANSDKManager.Result.Success;
    }

    @Override
    public final WLANSDKManager.Result logout(String portalInfo) {
        return WLANSDKManager.Result.Success;
    }

    @Override
    public final WLANSDKManager.Result login(String username, String password) {
        return WLANSDKManager.Result.Failed;
    }

    @Override
    public final WLANSDKManager.Result login(String username, String password, LoginType loginType) {
        try {
            new StringBuilder().append(ServerApi.getInstance().getDefaultServerUrl()).append("/").append(Constants.AUTH_PATH);
            // The check decides between AlreadyLogin and a real login; its responseBody becomes
            // the page whose form is parsed.
            AuthResponse check = check(STATUS_URL, Constants.USER_AGENT, DETECT_KEYWORD, false);
            if (check.loginRequired) {
                String portalPage = check.responseBody;
                JSONObject loginForm = parseForm(request(portalPage, Constants.HTTP_GET, Constants.USER_AGENT, false).getBody(), "loginForm");
                String actionUrl = loginForm.getString("Action");
                if (!actionUrl.startsWith("http://") && !actionUrl.startsWith("https://")) {
                    String baseUrl = portalPage.substring(0, portalPage.lastIndexOf("/"));
                    if (actionUrl.startsWith("/")) {
                        actionUrl = new URL(new URL(portalPage), actionUrl).toString();
                    } else if (actionUrl.startsWith("./")) {
                        actionUrl = baseUrl + actionUrl.substring(1, actionUrl.length());
                    } else if (actionUrl.startsWith("../")) {
                        actionUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/")) + actionUrl.substring(2, actionUrl.length());
                    } else {
                        actionUrl = baseUrl + "/" + actionUrl;
                    }
                }
                String method = loginForm.getString("Method");
                JSONObject params = loginForm.getJSONObject("Params");
                // The params object is sent serialized as JSON, so the Content-Type header must
                // say JSON rather than form encoding.
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json");
                request(actionUrl, method, params.toString(), Constants.USER_AGENT, headers, false);
                // logged in once the probe is let through
                if (check(STATUS_URL, Constants.USER_AGENT, DETECT_KEYWORD, false).loginRequired) {
                    return WLANSDKManager.Result.PortalLoginFailed;
                }
                return WLANSDKManager.Result.Success;
            }
            // The probe was not intercepted, so the device is treated as already online.
            return WLANSDKManager.Result.AlreadyLogin;
        } catch (SocketTimeoutException e) {
            return WLANSDKManager.Result.PortalTimeout;
        } catch (Throwable ignored) {
            return WLANSDKManager.Result.PortalLoginFailed;
        }
    }

    @Override
    public final String getPortalInfo() {
        return "";
    }

    @Override
    public final boolean supportsAutoLogin() {
        return false;
    }
}
