/*
 * Supplies the current list of scanned Wi-Fi networks to the guide presenter.
 */
package com.fennotia.wifispeed.app.user.model;

import com.fennotia.wifispeed.entity.WifiInfoEntity;

import java.util.List;

public interface WifiGuideService {

    List<WifiInfoEntity> getWifiScanList();
}
