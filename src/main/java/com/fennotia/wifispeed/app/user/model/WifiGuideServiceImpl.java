/*
 * Gets the scan list by passing the call straight to the shared WifiBaseManager instance, and
 * keeps no state of its own.
 */
package com.fennotia.wifispeed.app.user.model;

import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;

import java.util.List;

public class WifiGuideServiceImpl implements WifiGuideService {
    public WifiGuideServiceImpl() {
    }

    @Override
    public List<WifiInfoEntity> getWifiScanList() {
        return WifiBaseManager.getInstance().getWifiScanList();
    }
}
