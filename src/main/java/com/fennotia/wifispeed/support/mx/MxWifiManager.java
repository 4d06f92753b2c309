/*
 * Wraps the portal SDK behind a process-wide singleton. initSDK registers this object as the SDK
 * callback, queryApData and freeWifiOnline send requests, and onCallback receives the events.
 * Results become WifiInfoEntity lists or a success signal and are posted through a main-looper
 * Handler to the single registered listener. Free-network lists arrive two ways, from
 * queryApData's direct return and from EVENT_FREE_WIFI_FOUND events, and both pass through
 * postFound. Posts that run while mListener is null are dropped.
 */
package com.fennotia.wifispeed.support.mx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.lorleza.wlan.sdk.api.WifiSdkCallback;
import com.lorleza.wlan.sdk.api.WifiSdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's way into the free-Wi-Fi portal SDK (WifiSdkManager). Free networks found and a
 * successful online reach the listener on the main thread.
 */
public class MxWifiManager implements WifiSdkCallback {

    /**
     * Both methods are invoked on the main thread, through mHandler.
     */
    public interface MxWifiCallbackListener {
        void freeWifiFound(List<WifiInfoEntity> list);

        void onConnectSuccess();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MxWifiManager instance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MxWifiCallbackListener mListener;

    private MxWifiManager(Context context) {
        // Storing the application context means an Activity passed in is not retained by the
        // singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized makes concurrent first calls build one instance, and later calls ignore their
     * context.
     */
    public static synchronized MxWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new MxWifiManager(context);
        }
        return instance;
    }

    /**
     * Registers with the SDK. Called again after WifiSdkManager.release() it registers anew.
     */
    public void initSDK() {
        JSONObject params = new JSONObject();
        try {
            // The Context object itself goes into the JSON as a value. Any JSONException is
            // ignored, and init still runs.
            params.put("Context", mContext);
        } catch (JSONException e) {
        }
        WifiSdkManager.init(params, this);
    }

    public void setMxWifiCallbackListener(MxWifiCallbackListener listener) {
        // Replaces any earlier listener. Passing null makes later posts do nothing.
        mListener = listener;
    }

    /**
     * Asks the SDK, off the main thread, which nearby networks are free; they reach freeWifiFound.
     */
    public void queryApData() {
        // A new thread is started per call, so overlapping calls each post their own list.
        new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("QueryBusinessData", true);
                } catch (JSONException e) {
                }
                // queryApData blocks this worker thread, and a null result is dropped in
                // postFound.
                postFound(WifiSdkManager.queryApData(params));
            }
        }.start();
    }

    /**
     * Brings a free network online (connect and portal login); success reaches onConnectSuccess.
     */
    public void freeWifiOnline(WifiInfoEntity wifiInfoEntity) {
        JSONObject params = new JSONObject();
        try {
            // org.json put with a null value leaves the key out, so a null ssid or bssid is not
            // sent.
            params.put("ssid", wifiInfoEntity.getSsid());
            params.put("bssid", wifiInfoEntity.getbSsid());
        } catch (JSONException e) {
        }
        // The outcome comes back only through onCallback as EVENT_WIFI_ONLINE.
        WifiSdkManager.online(params);
    }

    @Override
    public void onCallback(int eventId, JSONObject param) {
        // EVENT_WIFI_ONLINE and EVENT_FREE_WIFI_FOUND are constants of WifiSdkCallback. Online
        // events with any other result, null payloads and all other ids are ignored.
        if (eventId == EVENT_WIFI_ONLINE && param != null
                && param.optInt("result") == WifiSdkManager.WIFI_RESULT_SUCCESS) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onConnectSuccess();
                    }
                }
            });
        } else if (eventId == EVENT_FREE_WIFI_FOUND && param != null) {
            // A missing "data" array gives null, which postFound ignores.
            postFound(param.optJSONArray("data"));
        }
    }

    private void postFound(JSONArray array) {
        if (array == null) {
            return;
        }
        // Built on the calling thread and final so the Runnable can read it on the main thread.
        final List<WifiInfoEntity> list = new ArrayList<WifiInfoEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, and an empty array still posts an empty
            // list.
            if (item != null) {
                WifiInfoEntity entity = new WifiInfoEntity();
                entity.setSsid(item.optString("ssid"));
                entity.setbSsid(item.optString("bssid"));
                // Flag 1 marks every entity from the SDK as a free network.
                entity.setMxFreeFlag(1);
                list.add(entity);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.freeWifiFound(list);
                }
            }
        });
    }
}
