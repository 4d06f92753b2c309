/*
 * Builds and posts this app's notifications through the system NotificationManager under two fixed
 * ids. The first id holds a persistent panel that shows a Wi-Fi name and has two tap areas, each
 * opening MainTabActivity_bd with a different "notifytype" extra. The second id holds a download
 * slot: it shows progress first, and a completion notice then replaces it, which opens the package
 * installer on a file path. getInstance creates one shared instance on first use, and the
 * constructor decodes the launcher bitmap once so both download notices can reuse it as their
 * large icon.
 */
package com.fennotia.wifispeed.support.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fennotia.wifispeed.MainTabActivity_bd;
import com.fennotia.wifispeed.R;

import java.io.File;

/**
 * 通知管理类
 */

public class MyNotificationManager {
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Id of the Wi-Fi panel. Reposting under it replaces the panel instead of adding a second one,
     * and cleatNotification cancels it by this id.
     */
    private final int NOTIFITIONID = 10232;
    /**
     * Shared by the progress and completion notices, so the completion notice replaces the
     * progress notice in place.
     */
    private final int DOWNLOADNOTIFYID = 10323;
    Bitmap LargeBitmap;
    public static MyNotificationManager INSTANCE = null;

    public MyNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        LargeBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.ic_launcher);
    }

    /**
     * The first call fixes the context for good; later calls return the same object and ignore
     * their argument.
     */
    public static MyNotificationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MyNotificationManager(context);
        }
        return INSTANCE;
    }

    public void sendNotification(String wifiName) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext);
        mBuilder.setSmallIcon(R.mipmap.ic_app_icon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The custom layout becomes the whole body of the panel; the wifiName text and both click
        // targets are set on it.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.view_notifiy);
        remoteViews.setTextViewText(R.id.tv_wifi_name, wifiName);
        mBuilder.setContent(remoteViews);


        Intent wifiSpeedIntent = new Intent(mContext, MainTabActivity_bd.class);
        wifiSpeedIntent.putExtra("notifytype", 1);
        // Request codes 1 and 2 keep the two PendingIntents apart. The intents target the same
        // activity, and extras are not compared, so with one code FLAG_UPDATE_CURRENT would give
        // both taps the last "notifytype".
        PendingIntent pendingWifiSpeedIntent = PendingIntent.getActivity(mContext, 1, wifiSpeedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_wifi_speed, pendingWifiSpeedIntent);


        Intent wifiFreeIntent = new Intent(mContext, MainTabActivity_bd.class);
        wifiFreeIntent.putExtra("notifytype", 2);
        PendingIntent pendingWifiFreeIntent = PendingIntent.getActivity(mContext, 2, wifiFreeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_wifi_free, pendingWifiFreeIntent);


        Notification notification = mBuilder.build();
        // flag = 2  是 Notification.FLAG_ONGOING_EVENT ,表示常驻通知栏
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFITIONID, notification);
    }

    public void cleatNotification() {
        mNotificationManager.cancel(NOTIFITIONID);
    }

    /**
     * The float is printed as is, so a progress of 0.5f shows "下载进度:0.5".
     */
    public void updateDownloadNotification(String title, float progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mContext);
        builder.setContentTitle(title + "正在下载");
        builder.setContentText("下载进度:" + progress);
        builder.setSmallIcon(R.mipmap.ic_app_icon);
        builder.setLargeIcon(LargeBitmap);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("开始下载");
        mNotificationManager.notify(DOWNLOADNOTIFYID, builder.build());
    }

    public void downloadedNotification(String title, String path) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mContext);
        builder.setContentTitle(title + "下载完成");
        builder.setContentText("点击安装");
        builder.setSmallIcon(R.mipmap.ic_app_icon);
        builder.setLargeIcon(LargeBitmap);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("下载完成");

        // 点击打开安装包
        File file = new File(path);
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with code 100, so the tap carries
        // this call's path and not an older one.
        PendingIntent pi = PendingIntent.getActivity(mContext, 100,
                installIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        mNotificationManager.notify(DOWNLOADNOTIFYID, builder.build());
    }
}
