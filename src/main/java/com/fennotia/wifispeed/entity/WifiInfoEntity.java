/*
 * Describes one WiFi network: SSID, BSSID, security capabilities, a percent value, IP and MAC
 * addresses, plus several int fields. Every field is public and also has a getter and setter, so
 * it can be changed either way. compareTo orders entries by percent, highest first.
 */
package com.fennotia.wifispeed.entity;

public class WifiInfoEntity implements Comparable<WifiInfoEntity>{
    public String ssid;
    /**
     * Kept separately from ssid; its getter and setter use the lowercase-b names getbSsid and
     * setbSsid.
     */
    public String bSsid;
    public String capabilities;//加密
    public int percent;
    public String ipAddress;
    public String macAddress;
    public int maxSpeed;
    public int facilitys;
    public int  mxFreeFlag;
    public int lockType;

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getbSsid() {
        return bSsid;
    }

    public void setbSsid(String bSsid) {
        this.bSsid = bSsid;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getFacilitys() {
        return facilitys;
    }

    public void setFacilitys(int facilitys) {
        this.facilitys = facilitys;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getMxFreeFlag() {
        return mxFreeFlag;
    }

    public void setMxFreeFlag(int mxFreeFlag) {
        this.mxFreeFlag = mxFreeFlag;
    }

    @Override
    public int compareTo(WifiInfoEntity o) {
        // Higher percent ranks earlier: 80 against 60 gives -1, 60 against 80 gives 1, and equal
        // values give 0. This is the reverse of Integer.compare, so Collections.sort yields
        // descending order.
        int result = 0;
        if (getPercent()>o.getPercent()){
            result = -1;
        }else if (getPercent()<o.getPercent()){
            result = 1;
        }
        return result;
    }
}
