/*
 * Runs on the SDK handler when scan results arrive and rebuilds the shared DeviceInfo lists from
 * the WifiManager results. Results with a nonzero security value become commerce candidates. The
 * rest become carrier candidates only if allowed and above an RSSI floor. Both groups pass through
 * filterNetworks using per-frequency counts and are saved into their maps. Carrier candidates are
 * then ranked, or reduced to a preferred SSID that has a session, to pick the best and selected
 * SSID/BSSID. Commerce entries are ranked only when the channel countdown reads zero. The combined
 * outcome sets the device status and is dispatched to the listener.
 */
package com.lorleza.wlan.sdk.core;

import android.net.wifi.ScanResult;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.auth.SessionManager;
import com.lorleza.wlan.sdk.settings.Constants;
import com.lorleza.wlan.sdk.settings.SdkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to handle for refresh scan results!
 */
final class ScanResultsTask implements Runnable {

    /**
     * Package-visible because RankComparator reads receiver.device through it.
     */
    final WifiStateReceiver receiver;

    ScanResultsTask(WifiStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            // The WifiManager is created lazily. If SdkEngine supplies none, the whole run does
            // nothing.
            if (receiver.device.wifiManager == null) {
                DeviceInfo.initWifiManager(
                        receiver.device, SdkEngine.getInstance()
                                .getWifiManager());
            }
            if (receiver.device.wifiManager != null) {
                //process results
                receiver.device.scanResults = receiver.device.wifiManager
                        .getScanResults();
                // initiate available
                receiver.device.availableList = receiver.device.availableList == null ? new ArrayList<ScanResult>()
                        : receiver.device.availableList;
                // The lists are reused and cleared each run, so they hold only this scan's
                // results, and any holder of the same list object sees the new contents.
                receiver.device.availableList.clear();
                // initiate commerce
                receiver.device.commerceList = receiver.device.commerceList == null ? new ArrayList<ScanResult>()
                        : receiver.device.commerceList;
                receiver.device.commerceList.clear();

                // Counts scan results per frequency. For example, three results on 2437 end as
                // 2437 -> 3. The counts are passed to both filterNetworks calls.
                HashMap<Integer, Integer> frequencies = new HashMap<Integer, Integer>();

                // The floor is minRssiThreshold only while the status is AvailableCarrier and
                // defaultBadRssi otherwise. The test below is strict, so a level equal to the
                // floor is dropped.
                int minRssi = SdkConfig.defaultBadRssi;
                if (receiver.device.status == WLANSDKManager.Status.AvailableCarrier) {
                    minRssi = SdkConfig.minRssiThreshold;
                }

                for (ScanResult scanResult : (List<ScanResult>) receiver.device.scanResults) {
                    //record the scan result
                    DeviceInfo.recordScanResult(receiver.device, scanResult);
                    //count frequency
                    if (frequencies.containsKey(scanResult.frequency)) {
                        int count = frequencies.get(scanResult.frequency);
                        frequencies.put(scanResult.frequency, count + 1);
                    } else {
                        frequencies.put(scanResult.frequency, 1);
                    }

                    // Any nonzero security value sends the result to commerce regardless of the
                    // allow list or signal. Only results with security 0 face the allow list and
                    // then the RSSI floor.
                    if (DeviceInfo.getSecurity(scanResult.capabilities) != 0) {
                        //isolate commerce networks
                        receiver.device.commerceList.add(scanResult);
                    } else if (receiver.device.isAllowed(scanResult
                            .SSID, scanResult.BSSID)) {
                        //filter ssid/bssid by allow list
                        if (scanResult.level > minRssi) {
                            //filter ssid/bssid by rssi
                            receiver.device.availableList.add(scanResult);
                        }
                    }
                }

                //filter the available and commerce networks
                HashMap<String, ScanResult> compared = DeviceInfo.filterNetworks(
                        receiver.device.availableList, frequencies,
                        receiver.device.carrierMap, 1
                );
                HashMap<String, ScanResult> commerceCompared = DeviceInfo.filterNetworks(
                        receiver.device.commerceList, frequencies,
                        receiver.device.commerceMap, 2);

                // save the scan results
                DeviceInfo.saveScanResults(receiver.device, receiver.device.availableList,
                        receiver.device.carrierMap);
                // save the scan results
                DeviceInfo.saveScanResults(receiver.device, receiver.device.commerceList,
                        receiver.device.commerceMap);

                // Decrements on each scan and, after reaching 0, resets on the next one. With
                // channelCount 3, the values after successive runs are 2, 1, 0, 3, 2, 1, 0, so
                // commerce ranking runs on every fourth scan.
                if (receiver.device.channelCountdown > 0) {
                    receiver.device.channelCountdown--;
                } else {
                    receiver.device.channelCountdown = SdkConfig.channelCount;
                }

                boolean wlanReady = false;
                if (!compared.isEmpty() && receiver.device.carrierEnabled) {
                    //rank networks
                    ArrayList<Map.Entry<String, ScanResult>> list = null;
                    // A preferred SSID wins outright only if it is non-null, has a session and
                    // survived filtering. The ranked list then holds just that entry and no sort
                    // happens.
                    if (receiver.device.preferredSsid != null &&
                            SessionManager.getInstance()
                                    .containsSession(receiver.device.preferredSsid) &&
                            compared.containsKey(receiver.device.preferredSsid)) {
                        HashMap<String, ScanResult> preferred =
                                new HashMap<String, ScanResult>();
                        preferred.put(receiver.device.preferredSsid,
                                compared.get(receiver.device.preferredSsid));
                        list = new ArrayList<Map.Entry<String, ScanResult>>
                                (preferred.entrySet());
                    } else {
                        list = new ArrayList<Map.Entry<String, ScanResult>>(
                                compared.entrySet());
                        //rank the scan results of ssid/bssid
                        Collections.sort(list, new RankComparator(this));
                    }
                    //save current ranked networks
                    receiver.device.rankedList = list;

                    //process rank list
                    receiver.device.bestSsid = DeviceInfo
                            .cleanSsid(list.get(0).getValue().SSID);
                    // Index 0 exists because compared was checked to be nonempty. Best and
                    // selected both take the top entry, so the selection is overwritten on every
                    // scan that finds carrier networks.
                    receiver.device.bestBssid = list.get(0).getValue().BSSID;
                    receiver.device.selectedSsid = receiver.device.bestSsid;
                    receiver.device.selectedBssid = receiver.device.bestBssid;

                    wlanReady = true;
                }
                boolean commerceReady = false;
                //check commerce policy
                if (!commerceCompared.isEmpty() && receiver.device.carrierEnabled &&
                        SdkConfig.commerceEnabled &&
                        receiver.device.channelCountdown == 0) {
                    // Commerce readiness needs all of the conditions above plus engine readiness
                    // and a nonempty filtered commerceMap. The ranked list is stored in descending
                    // sort-key order.
                    if (SdkEngine.isCommerceReady()) {
                        HashMap filtered = receiver.device.filterCommerce(
                                receiver.device.commerceMap, false, false);
                        if (!filtered.isEmpty()) {
                            ArrayList list =
                                    new ArrayList
                                            (filtered.entrySet());
                            //rank full list
                            Collections.sort(list, new CommerceComparator());
                            //save current ranked commerce
                            receiver.device.commerceRankedList = list;
                            commerceReady = true;
                        }
                    }
                }
                // The status changes only when notifications are enabled, and the next scan's RSSI
                // floor depends on this status.
                if (receiver.device.notifyEnabled) {
                    // Carrier and commerce readiness map to four statuses: AvailableAll when both
                    // hold, otherwise the one that holds, or NotAvailable when neither holds.
                    if (wlanReady && commerceReady) {
                        receiver.device.status = WLANSDKManager.Status.AvailableAll;
                    } else if (wlanReady) {
                        receiver.device.status = WLANSDKManager.Status.AvailableCarrier;
                    } else if (commerceReady) {
                        receiver.device.status = WLANSDKManager.Status.AvailableCommerce;
                    } else {
                        receiver.device.status = WLANSDKManager.Status.NotAvailable;
                    }

                    ArrayList<String> ssidList = new ArrayList<String>();
                    // rankedList is only rewritten when carrier networks were found, so it may
                    // still hold an earlier scan's list. The wlanReady check keeps those stale
                    // SSIDs out of the report.
                    if (receiver.device.rankedList != null && wlanReady) {
                        for (Map.Entry<String, ScanResult> item
                                : (ArrayList<Map.Entry<String, ScanResult>>) receiver.device.rankedList) {
                            ssidList.add(item.getKey());
                        }
                    }
                    // The payload holds the status plus the ranked SSID keys, which is an empty
                    // list when no carrier network is ready.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(Constants.STATUS_KEY, receiver.device.status);
                        jsonObject.put(Constants.SSID_LIST_KEY, ssidList);
                    } catch (JSONException exception) {
                        // ignore
                    }

                    //notify the result to listener
                    SdkEngine.getInstance().dispatchResult(
                            jsonObject);
                }
            }
        } catch (Throwable ignored) {
        }
    }

}
