/*
 * Carries the data for a traffic breakdown: WiFi and other percentages, their usage counts kept as
 * strings, and an MPAndroidChart PieData for drawing.
 */
package com.fennotia.wifispeed.entity;

import com.github.mikephil.charting.data.PieData;

public class TrafficEntity {
    /**
     * Percentages are ints; nothing here checks their range or that the two add up to 100.
     */
    public int wifiPercent;
    public String wifiUseCount;
    public int otherPercent;
    public String otherUserCount;
    /**
     * Package-private, unlike the other fields, so code outside the package reaches it only
     * through getPieData and setPieData.
     */
    PieData pieData;

    public int getWifiPercent() {
        return wifiPercent;
    }

    public void setWifiPercent(int wifiPercent) {
        this.wifiPercent = wifiPercent;
    }

    public String getWifiUseCount() {
        return wifiUseCount;
    }

    public void setWifiUseCount(String wifiUseCount) {
        this.wifiUseCount = wifiUseCount;
    }

    public int getOtherPercent() {
        return otherPercent;
    }

    public void setOtherPercent(int otherPercent) {
        this.otherPercent = otherPercent;
    }

    public String getOtherUserCount() {
        return otherUserCount;
    }

    public void setOtherUserCount(String otherUserCount) {
        this.otherUserCount = otherUserCount;
    }

    public PieData getPieData() {
        return pieData;
    }

    public void setPieData(PieData pieData) {
        this.pieData = pieData;
    }
}
