/*
 * Lists user-installed apps with their total network traffic and marks those that are running and
 * request internet access; it can also kill a package's background processes.
 * getRunningProcessAppList first collects running process names, then walks the installed
 * applications. For each kept app it fills an InstallAppEntity with traffic and a running flag,
 * drops this app's own package, and sorts the result. getTotalBytesManual is the fallback traffic
 * source, used when TrafficStats gives no positive sum.
 */
package com.fennotia.wifispeed.support.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RunningProcessManage {
    public static String[] specialApp = new String[]{"com.baidu.BaiduMap"};

    /**
     * 杀死指定包名的后台进程
     *
     * @param context
     */
    public static void killProcesses(Context context, String packagename) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Affects only the package's background processes, and the calling app needs the
        // KILL_BACKGROUND_PROCESSES permission.
        activityManager.killBackgroundProcesses(packagename);
    }

    /**
     * 获取已安装应用列表，并标记正在运行且有网络权限的应用
     *
     * @param context
     */
    public static List<InstallAppEntity> getRunningProcessAppList(Context context) {

        // Any exception inside the try ends the scan and returns the entries added so far,
        // unsorted.
        List<InstallAppEntity> appList = new ArrayList<InstallAppEntity>();

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            List<String> runningList = new ArrayList<String>();// 运行的app
            // KITKAT_WATCH is API 20, so on API 21 and later the process list comes from the
            // ProcessManager library instead of ActivityManager.getRunningAppProcesses.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<AndroidAppProcess> appProcessList = ProcessManager.getRunningAppProcesses();
                for (AndroidAppProcess processInfo : appProcessList) {
                    // Process names "system" and "com.android.phone" are skipped by the empty
                    // branch; every other name is collected.
                    if (processInfo.name.equals("system")
                            || processInfo.name.equals("com.android.phone")) {

                    } else {
                        runningList.add(processInfo.name);
                    }
                }
            } else {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.processName.equals("system")
                            || processInfo.processName.equals("com.android.phone")) {

                    } else {
                        runningList.add(processInfo.processName);
                    }
                }
            }
            //获取全部已安装应用程序的信息
            List<ApplicationInfo> list = packageManager.getInstalledApplications(0);

            for (int i = 0; i < list.size(); i++) {
                // 判断是否系统应用或特殊应用
                if ((list.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        || list.get(i).packageName.equals("com.baidu.BaiduMap")) {
                    InstallAppEntity item = new InstallAppEntity();
                    item.setApplicationInfo(list.get(i));
                    // Sent plus received bytes for the UID. A sum of 0, or below 0 (counters of other
                    // apps unsupported, -1 each), falls back to reading /proc.
                    long total = TrafficStats.getUidTxBytes(item.getApplicationInfo().uid) + TrafficStats.getUidRxBytes(item.getApplicationInfo().uid);
                    // If both counters are unsupported, -1 + -1 = -2, which goes to the fallback;
                    // a sum of exactly 0 goes there as well.
                    if (total <= 0) {
                        total = getTotalBytesManual(item.getApplicationInfo().uid);
                    }
                    item.setTraffic(total);
                    item.setIsRunning(false);
                    // Only the app's main process name is matched, so a name such as "pkg:remote"
                    // in runningList does not mark the app.
                    if (runningList.contains(item.getApplicationInfo().processName)) {//正在运行
                        // 判断是否有网络请求权限
                        try {
                            // GET_PERMISSIONS 启用请求权限的追踪
                            PackageInfo packInfo = packageManager.getPackageInfo(item.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);
                            String[] permissions = packInfo.requestedPermissions;
                            boolean isInternet = false;
                            if (permissions != null) {
                                for (String permission : permissions) {
                                    if (permission.equals("android.permission.INTERNET")) {
                                        isInternet = true;
                                        break;
                                    }
                                }
                            }
                            //只有有网络请求权限才算活动
                            if (isInternet) {
                                item.setIsRunning(true);
                            } else {
                                item.setIsRunning(false);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package disappears between listing and lookup, it is still
                            // counted as running.
                            item.setIsRunning(true);
                        }
                    }
                    if (!item.getApplicationInfo().packageName.equals("com.fennotia.wifispeed")) {
                        appList.add(item);
                    }
                }
            }

            // Order comes from InstallAppEntity's Comparable implementation.
            Collections.sort(appList);
        } catch (Exception e) {
        }
        return appList;
    }

    /**
     * Sums the first lines of tcp_rcv and tcp_snd under /proc/uid_stat/<uid>. For example, "1200"
     * received and "300" sent give 1500. It returns 0 if the directory cannot be listed or the uid
     * has no entry there.
     */
    private static Long getTotalBytesManual(int localUid) {
        File dir = new File("/proc/uid_stat/");
        String[] children = dir.list();
        StringBuffer datas = new StringBuffer();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                datas.append(children[i]);
                datas.append("   ");
            }
            if (!Arrays.asList(children).contains(String.valueOf(localUid))) {
                return 0L;
            }
            File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(localUid));
            File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
            File uidActualFileSent = new File(uidFileDir, "tcp_snd");
            // The "0" defaults make an unreadable or empty file count as zero for that direction.
            String textReceived = "0";
            String textSent = "0";
            try {
                BufferedReader brReceived = new BufferedReader(new FileReader(uidActualFileReceived));
                BufferedReader brSent = new BufferedReader(new FileReader(uidActualFileSent));
                String receivedLine;
                if ((receivedLine = brReceived.readLine()) != null) {
                    textReceived = receivedLine;
                }
                String sentLine;
                if ((sentLine = brSent.readLine()) != null) {
                    textSent = sentLine;
                }
                brReceived.close();
                brSent.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Non-numeric file content makes Long.valueOf throw NumberFormatException, which
            // reaches the caller's catch and ends its scan.
            return Long.valueOf(textReceived) + Long.valueOf(textSent);
        }
        return 0L;
    }
}
