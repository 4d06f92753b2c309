/*
 * Wraps an installed app's ApplicationInfo with a traffic count and a running flag, and orders
 * instances by traffic so that sorted lists put the largest traffic first.
 */
package com.fennotia.wifispeed.entity;

import android.content.pm.ApplicationInfo;

public class InstallAppEntity implements Comparable<InstallAppEntity>{
    private ApplicationInfo applicationInfo;
    private long traffic;
    private boolean isRunning = false;

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    public long getTraffic() {
        return traffic;
    }

    public void setIsRunning(boolean status){
        isRunning = status;
    }

    public boolean getIsRunning(){
        return isRunning;
    }

    @Override
    public int compareTo(InstallAppEntity another) {
        // Larger traffic ranks earlier: 500 against 200 gives -1, 200 against 500 gives 1, and
        // equal traffic gives 0; a null argument throws NullPointerException.
        int result = 0;
        if (getTraffic()>another.getTraffic()){
            result = -1;
        }else if (getTraffic()<another.getTraffic()){
            result = 1;
        }
        return result;
    }
}
