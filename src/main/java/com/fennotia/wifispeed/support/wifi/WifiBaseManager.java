/*
 * Wraps the Android WifiManager in a lazily created singleton that the UI uses to switch Wi-Fi,
 * ask for a password and connect, read the current link, scan nearby networks, count ARP entries,
 * ping for latency and time downloads. Connection attempts run on a background thread through
 * WifiUtils.connectWifiTest, and mHandler turns the result into a toast and a call on the one
 * stored WifiConnectListener. The listener is shared state that the next connect call may replace.
 * Signal values chain: getWifiRssi yields a 0-79 level, getWifiLevel buckets it, and
 * getWifiPercent may add a random boost. getWifiDelays and getWifiNetworkSpeed block on network
 * I/O.
 */
package com.fennotia.wifispeed.support.wifi;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fennotia.wifispeed.MyApplication;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.common.Constants;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.common.StringUtil;
import com.fennotia.wifispeed.common.ToastUtil;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiBaseManager {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static WifiBaseManager wifiBaseManager;
	private Context mContext;
	/** wifi管理工具*/
	private WifiManager wifiManager;
	private WifiConnect wifiConnect;
	/** 信号等级数量*/
	public final int LEVEL_NUM = 4; 
	/** 各信号等级的百分比上限*/
	public final int[] LEVEL_WIFI = {49, 74, 84, 99};
	/** 信号提升值范围（正常）*/
	public final int[] LEVEL_ADD_NORMAL = {17, 13, 9, 5};
	/** 信号提升值范围（超强）*/
	public final int[] LEVEL_ADD_SUPER = {27, 21, 15, 9};
	
	/** wifi连接成功*/
	private final int MSG_WIFI_CONNECT_SUCCESS = 0;
	/** wifi连接失败*/
	private final int MSG_WIFI_CONNECT_FAIL = 1;
	
	/**
	 * Kept as a field so the button listeners can dismiss it; each dialog call replaces it.
	 */
	private Dialog connectDialog;
	private EditText dialogPassword;
	
	/**
	 * Single callback target for mHandler; the dialog call always overwrites it, and the
	 * background call overwrites it only with a non-null value.
	 */
	private WifiConnectListener mWifiConnectListener;
	private Handler mHandler;
	/** wifi无线连接工具*/
	WifiUtils mWifiUtils;
	/** 测试用的url*/
	public static final String NETWORKTESTURL = "http://cn.bing.com/";
	
	public static WifiBaseManager getInstance(){
		if(wifiBaseManager == null){
			wifiBaseManager = new WifiBaseManager();
		}
		return wifiBaseManager;
	}
	
	/**
	 * Uses the application context, so the singleton holds no Activity; initHandler runs first, so
	 * mHandler binds to the thread that called getInstance.
	 */
	public WifiBaseManager(){
		mContext = MyApplication.getInstance();
		initHandler();
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);
		mWifiUtils = new WifiUtils(mContext);
	}
	
	private void initHandler(){
		// A no-argument Handler uses the current thread's Looper, so the first getInstance must
		// run on a thread that has one, such as the main thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_WIFI_CONNECT_SUCCESS:
					ToastUtil.toast(mContext, "连接成功");
					// The toast is shown even when no listener is set.
					if(mWifiConnectListener != null)
						mWifiConnectListener.connectSuccess();
					break;
				case MSG_WIFI_CONNECT_FAIL:
					ToastUtil.toast(mContext, "连接失败，请重试！");
					if(mWifiConnectListener != null)
						mWifiConnectListener.connectFail();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 判断是否打开wifi开关
	 * @return 是否打开
	 */
	public boolean isWifiEnabled() {
		
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * 设置是否开启wifi开关
	 * @param enabled
	 */
	public void setWifiEnabled(boolean enabled){
		wifiManager.setWifiEnabled(enabled);
	}
	
	/**
	 * 显示弹出框，进行wifi连接
	 */
	public void connectWifi(Context context, final String SSID, final int lockType, WifiConnectListener wifiConnectListener){
		// The listener is stored unconditionally, even if null, and stays in effect for the
		// background connect started by the OK button.
		mWifiConnectListener = wifiConnectListener;
		connectDialog = new Dialog(context, R.style.dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_connect, null);
        LinearLayout layoutMain = (LinearLayout)dialogView.findViewById(R.id.layout_main);
        LinearLayout.LayoutParams mainLp = (LayoutParams) layoutMain.getLayoutParams();
        // The dialog width is the screen width less the dipTopx value for 60, and the height wraps
        // content.
        mainLp.width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dipTopx(context, 60);
        mainLp.height = LayoutParams.WRAP_CONTENT;
        layoutMain.setLayoutParams(mainLp);
        
        TextView dialogName = (TextView) dialogView.findViewById(R.id.dialog_wifi_name);
        dialogPassword = (EditText) dialogView.findViewById(R.id.dialog_wifi_password);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.dialog_wifi_cancel);
        final TextView tvOk = (TextView) dialogView.findViewById(R.id.dialog_wifi_ok);

        //指定wifi名称
        dialogName.setText("连接：" + SSID);
        //指定wifi密码
        dialogPassword.setText(SharedPreferencesManager.getWifiConnectPassword(context, SSID));
        
        /** 取消按钮监听*/
        tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connectDialog.dismiss();
			}
		});
        /** 确定按钮监听*/
        tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = dialogPassword.getText().toString();
				// Only a non-blank password dismisses the dialog and connects; otherwise the
				// dialog stays open and a prompt is shown.
				if(StringUtil.isNotBlank(password)){
					ToastUtil.toast(mContext, "正在连接wifi，请稍后..");
					connectDialog.dismiss();
					// Passing null keeps the listener stored at the start of this method.
					connectWifi(SSID, password, lockType, null);
				}else{
					ToastUtil.toast(context, "请输入wifi密码!");
				}
			}
		});
        /**
		 * 确定按钮被按下
		 */
        tvOk.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the text colour changes; returning false lets the click listener still
				// fire.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvOk.setTextColor(mContext.getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					tvOk.setTextColor(mContext.getResources().getColor(R.color.color_dialog_btn_select));
					break;
				default:
					break;
				}
				return false;
			}
		});
        /**
		 * 取消按钮被按下
		 */
        tvCancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvCancel.setTextColor(mContext.getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					tvCancel.setTextColor(mContext.getResources().getColor(R.color.color_dialog_btn_select));
					break;
				default:
					break;
				}
				return false;
			}
		});
        
      //设置弹出框内容并显示
        connectDialog.setContentView(dialogView);
        connectDialog.show();
	}
	
	/**
	 * 在后台线程进行wifi连接，结果通过监听回调
	 * @param SSID wifi名称
	 * @param passWord 密码
	 * @param lockType wifi加密方式
	 */
	public void connectWifi(final String SSID, final String passWord, final int lockType, WifiConnectListener wifiConnectListener ){		
		// A null argument keeps whatever listener is already stored.
		if(wifiConnectListener != null)
			mWifiConnectListener = wifiConnectListener;
		
		// connectWifiTest runs off the calling thread, and the result comes back through mHandler
		// on its Looper thread.
		new Thread(){
			public void run() {
				boolean pwdSuccess = mWifiUtils.connectWifiTest(SSID, passWord, lockType);
				if(pwdSuccess){
					mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_FAIL);
				}
			};
		}.start();	
	}
	
	/**
	 * 获取wifi连接状态
	 * @return 是否连接
	 */
	public boolean isWifiConnect(){
		// If Wi-Fi is switched off, the connectivity check is skipped and false is returned.
		return isWifiEnabled() ? wifiConnect.isWifiConnected(mContext) : false;
	}
	
	/**
	 * 获取wifi的ssid
	 * @return wifi名称
	 */
	public String getWifiSsid(){
		// The platform reports the SSID wrapped in double quotes, which are stripped here.
		return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
	}
	
	/**
	 * 获取wifi 的ip地址
	 * @return ip地址 如192.168.1.11
	 */
	public String getIpAddress(){
		// The address is packed with its first octet in the low byte; for example, 0x0B01A8C0
		// gives 192, 168, 1 and 11, which reads as 192.168.1.11. A zero address returns an empty
		// string.
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		StringBuilder ip = new StringBuilder();
		if(ipAddress !=0){
			ip.append((ipAddress & 0xff)+".");
			ip.append((ipAddress >>8 & 0xff)+".");
			ip.append((ipAddress >>16 & 0xff)+".");
			ip.append((ipAddress >>24 & 0xff));
		}
		return ip.toString();
	}
	
	/**
	 * 获取wifi的macAddress
	 * @return mac地址
	 */
	public String getMacAddress(){
		return wifiManager.getConnectionInfo().getMacAddress();
	}
	
	/**
	 * 获取wifi的linkSpeed
	 * @return wifi连接速度
	 */
	public int getLinkSpeed(){
		return wifiManager.getConnectionInfo().getLinkSpeed();
	}
	
	/**
	 * wifi信号强度
	 * @return 信号等级 0-79
	 */
	public int getWifiRssi() {
		// calculateSignalLevel maps the RSSI onto 80 levels, so the result runs from 0 to 79.
		return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 80);
	}
	
	/**
	 * 获取wifi信号强弱
	 * @return 信号强弱 0/1/2/3
	 */
	public int getWifiLevel(int percent){
		
		// Returns the first bucket whose bound is at least percent; for example, 80 gives 2.
		// Values above 99 fall through to 0.
		for (int i = 0; i < LEVEL_NUM; i++) {
			if(percent <= LEVEL_WIFI[i]){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * 获取wifi的信号百分比，提升信号增加的方式
	 * @return 信号强弱 0-99
	 */
	public int getWifiPercent(){
		int percent = 0;
		int addPercent = 0;
		// Without a Wi-Fi connection the result is 0.
		if(wifiConnect.isWifiConnected(mContext)){
			percent = getWifiRssi();
			if(percent > 0){
				// The boost applies only when the level is above 0 and the optimize flag is 1; for
				// example, 60 gives bucket 1 and a random base of 12-14 from Tools.getRandom, so
				// about 73.
				if(SharedPreferencesManager.getOptimizeFlag(mContext) == 1){
					int level = getWifiLevel(percent);
					addPercent = Tools.getRandom(LEVEL_ADD_NORMAL[level] - 1, LEVEL_ADD_NORMAL[level] + 1);
				}
			}
			percent += addPercent;
			// Clamps the boosted value to the range 0-99.
			if(percent > 99){
				percent = 99;
			}else if(percent < 0){
				percent = 0;
			}
		}
		return percent;
	}
	
	
	
	/**
	 * 获取周边wifi结果集
	 * @return list
	 */
	public List<WifiInfoEntity> getWifiScanList(){
		List<WifiInfoEntity> wifiList = new ArrayList<WifiInfoEntity>();
		// startScan only requests a scan, so getScanResults may return the results of an earlier
		// scan.
		wifiManager.startScan(); // 刷新wifi
		List<ScanResult> listResult = wifiManager.getScanResults();
		if(listResult != null){
			for (ScanResult sr : listResult) {
				// Null entries and those with a blank SSID, such as hidden networks, are skipped.
				if(sr != null && StringUtil.isNotBlank(sr.SSID)){
					WifiInfoEntity wifiEntity = new WifiInfoEntity();
					wifiEntity.setSsid(sr.SSID);
					wifiEntity.setbSsid(sr.BSSID);
					wifiEntity.setPercent(WifiManager.calculateSignalLevel(sr.level, 80));
					wifiEntity.setLockType(WifiConnect.getLockType(sr.capabilities));
					wifiList.add(wifiEntity);
				}
			}
		}
		// Ordering comes from the Comparable implementation of WifiInfoEntity.
		Collections.sort(wifiList);
		return wifiList;
	}
	
	/**
	 * 获取连接设备数量
	 * @return 连接设备数据
	 */
	public int getfacilitysCount(){
		BufferedReader bufferedReader = null;
		int facilitysCount = 0;
		String line; 
		try {
			// Each row after the header of the kernel ARP table counts as one device if it splits
			// into at least 6 space-separated fields. Read errors return the count reached so far,
			// or 0 if the file can't be opened.
			bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
			//丢掉标题显示行(i.e. IP address, HW type, Flags, HW address, Mask,
			//Device)
			line = bufferedReader.readLine(); 
			while ((line = bufferedReader.readLine()) != null) {
				String[] fields = line.split("[ ]+");
				//只统计字段完整的记录
				if(fields.length >= 6){
					facilitysCount++;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally{
			try {
                if (bufferedReader != null) {
                	bufferedReader.close();
                }
            } catch (IOException e) {
            }
		}
		return facilitysCount;
	}
	
	/**
	 * 获取wifi连接的延迟
	 */
	public String getWifiDelays(){
		if(!isWifiConnect())
			return "--";
		String delay = "--";
		Process process = null;
		try {
			// Sends 4 pings to the configured host. The summary line looks like "rtt
			// min/avg/max/mdev = 12.345/23.456/...". Searching from index 20 skips the header
			// slashes, so i lands after the min value and j at the next dot, giving "23". Any
			// exception leaves "--".
			process = Runtime.getRuntime().exec("ping -c 4 " + Constants.setting(mContext, "PING_HOST", "www.baidu.com"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				if (line.contains("avg")) {
					int i = line.indexOf("/", 20);
					int j = line.indexOf(".", i);
					delay = line.substring(i + 1, j);
				}
			}
		} catch (Exception e) {
		} finally {
			// Closes the process's streams, the one read above among them, and ends it if a
			// failed read left it running.
			if (process != null) {
				process.destroy();
			}
		}
		return delay;
	}
	
	/**
	 * 获取wifi网络状态
	 * @return
	 */
	public NetworkSpeedEntity getWifiNetworkSpeed(){
		NetworkSpeedEntity networkSpeedEntity = new NetworkSpeedEntity();
		if(!isWifiConnect())
			return networkSpeedEntity;
		
		float networkSpeedSum = 0f;
		float networkSpeedMax = 0f;
		// Takes three samples; each one opens a fresh connection to the configured URL and reads
		// the whole body.
		for (int i = 0; i < 3; i++) {
			float networkSpeed = 0f;
			/** total dowmload bytes */
			int totalBytes = 0;
			/** 开始下载时间 */
			long curTime = 0;
			/** 结束下载时间 */
			long endTime = 0;
			HttpURLConnection conn = null;
			URL testUrl;
			InputStream is = null;
			try {
				testUrl = new URL(Constants.setting(mContext, "SPEED_TEST_URL", NETWORKTESTURL));
				try {
					conn = (HttpURLConnection) testUrl.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					conn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64; rv:34.0) Gecko/20100101 Firefox/34.0");		
					// Timing starts before getResponseCode, so connect and server wait time count
					// against the speed.
					curTime = System.currentTimeMillis();
					int len = 0;
					byte[] buf = new byte[1024];
					// 请求出错时直接返回未填充的结果
					if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
						return networkSpeedEntity;
					}
					is = conn.getInputStream();
					if (is != null) {
						while ((len = is.read(buf)) > 0) {
							totalBytes += len;
						}
					}
					// Speed is in KB/s; for example, 51200 bytes in 500 ms gives
					// 1000*51200/1024/500 = 100. The Math.max floor stops a 0 ms reading from
					// dividing by zero.
					endTime = System.currentTimeMillis();
					/** 下载速度，单位KB/s */
					networkSpeed = 1000f * totalBytes / 1024
							/ Math.max(endTime - curTime, 1);
				} catch (IOException e) {
					// On an I/O failure the sample stays 0 and still counts toward the average.
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			networkSpeedSum = networkSpeedSum + networkSpeed;
			if(networkSpeed > networkSpeedMax)
				networkSpeedMax = networkSpeed;
		}
		// Always divides by 3, so failed samples pull the average down; for example, 100, 0 and
		// 200 give an average of 100 and a max of 200.
		float avgSpeed = networkSpeedSum / 3f;
		networkSpeedEntity.setAvgSpeed(avgSpeed);
		networkSpeedEntity.setMaxSpeed(networkSpeedMax);
		/** 取网络连接的平均值*/
		return networkSpeedEntity;
	}
	
	/**
	 * 显示wifi强度图片
	 * @param imageView
	 * @param percent
	 */
	public void showWifiPercentImgage(ImageView imageView,int percent){
		// Uses quarter thresholds of the 0-99 percent, not the LEVEL_WIFI buckets; for example, 60
		// shows the three-bar image.
		if(percent >= 75){
			imageView.setImageResource(R.mipmap.ic_wifi_single_four);
		}else if(percent >= 50){
			imageView.setImageResource(R.mipmap.ic_wifi_single_three);
		}else if(percent >= 25){
			imageView.setImageResource(R.mipmap.ic_wifi_single_two);
		}else{
			imageView.setImageResource(R.mipmap.ic_wifi_single_one);
		}
	}
	
	
	/** wifi安全等级*/
	public String getWifiSafeLevel(int score){
		// Scores of 86 and above are high, 61-85 medium, and 60 or below low.
		if(score > 85){
			return "高";
		}else if(score > 60){
			return "中";
		}else{
			return "低";
		}
	}
	
	
	/**
	 * Both callbacks are invoked from mHandler after the toast, on the Looper thread of that
	 * Handler.
	 */
	public interface WifiConnectListener{		
		void connectSuccess();
		
		void connectFail();
	}
	
	
}
