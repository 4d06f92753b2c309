package com.lorleza.wlan.sdk.callback;

import com.lorleza.wlan.sdk.api.WifiSdkCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Core SDK entry points. Results and state changes reach the callback given to register.
 */
public interface SdkCore {

	/**
	 * 初始化所有的参数
	 * 
	 * @param params 初始化的参数
	 * @param callback 初始化监听
	 */
	public void register(JSONObject params, WifiSdkCallback callback);

	/**
	 * Undoes what register and scanning set up.
	 */
	public void destroy();

	/**
	 * 开始连接
	 * 
	 * @param params 连接参数
	 */
	public void goOnline(JSONObject params);

	/**
	 * 断开连接
	 * 
	 * @param params 断开参数
	 */
	public void goOffline(JSONObject params);

	/**
	 * 查询热点
	 */
	public JSONArray query(JSONObject params);

}
