/*
 * Each intent is handled on IntentService's worker thread, one at a time. The body at the "url"
 * extra is streamed into a file under Constants.DOWNLOAD_PATH, and progress is reported through
 * MyNotificationManager. When the stream ends, the finished notification is posted with the file's
 * path. Any failure is only printed, and then no finished notification is shown.
 */
package com.fennotia.wifispeed;

import android.app.IntentService;
import android.content.Intent;

import com.fennotia.wifispeed.common.Constants;
import com.fennotia.wifispeed.support.notification.MyNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads extra "url" to Constants.DOWNLOAD_PATH + extra "filename", showing the progress and
 * then the finished download (tap to install) as notifications titled with extra "appname".
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String appName = intent.getStringExtra("appname");
        File file = new File(Constants.DOWNLOAD_PATH, intent.getStringExtra("filename"));
        MyNotificationManager notifications = MyNotificationManager.getInstance(getApplicationContext());
        HttpURLConnection conn = null;
        try {
            // Creates the folder and any missing parents. If that fails, opening the file below
            // throws and the code ends up in the catch.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // This is -1 when the server sends no length, and the percent then stays 0 for the
            // whole download.
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                done += len;
                // Notifies only when the whole percent changes, so there are at most 101 updates.
                // For example, with total 2,000,000, done 8192 gives 0 and done 20,000 gives 1.
                // done * 100 is computed as a long, so it cannot overflow an int.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifications.updateDownloadNotification(appName, percent / 100f);
                }
            }
            out.close();
            in.close();
            notifications.downloadedNotification(appName, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
