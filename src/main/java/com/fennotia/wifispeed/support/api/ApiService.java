/*
 * Fetches two JSON lists over HTTP from the base URL in the NEWS_API_URL setting and turns each
 * element into an entity. getNetworkTitleList and getNewsContent each call the private get with a
 * fixed path, then copy fields with optString and optInt, so a missing key becomes "" or 0 instead
 * of failing. Any exception from the setting check, the connection, the status check or parsing
 * reaches their catch and becomes a null return. Callers must treat null as failure and an empty
 * list as a valid empty answer.
 */
package com.fennotia.wifispeed.support.api;

import com.fennotia.wifispeed.MyApplication;
import com.fennotia.wifispeed.common.Constants;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.entity.NewsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The news API: JSON arrays at the paths "titles" and "news" under the NEWS_API_URL setting.
 * Blocking; call it off the main thread. Each call returns null when it fails (no API set, no
 * answer, not 200, not JSON).
 */
public class ApiService {

    /** [{"title":..., "type":0 web page / 1 news feed, "url":...}] */
    public static List<NetworkTitleEntity> getNetworkTitleList() {
        try {
            // get throws rather than returning null, so array is never null here. A body that is
            // not an array, such as a single object, fails in the JSONArray constructor.
            JSONArray array = get("titles");
            List<NetworkTitleEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, which discards the
                // whole list, not just that element.
                JSONObject o = array.getJSONObject(i);
                NetworkTitleEntity entity = new NetworkTitleEntity();
                entity.title = o.optString("title");
                entity.type = o.optInt("type");
                entity.url = o.optString("url");
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /** [{"showType":0-3, "name", "source", "date", "advPic1", "advPic2", "advPic3", "clickUrl"}] */
    public static List<NewsEntity> getNewsContent() {
        try {
            JSONArray array = get("news");
            List<NewsEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NewsEntity entity = new NewsEntity();
                entity.showType = o.optInt("showType");
                entity.name = o.optString("name");
                entity.source = o.optString("source");
                entity.date = o.optString("date");
                entity.advPic1 = o.optString("advPic1");
                entity.advPic2 = o.optString("advPic2");
                entity.advPic3 = o.optString("advPic3");
                entity.clickUrl = o.optString("clickUrl");
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONArray get(String path) throws Exception {
        String base = Constants.setting(MyApplication.getInstance(), "NEWS_API_URL", "");
        if (base.length() == 0) {
            throw new IllegalStateException("no news API");
        }
        // A slash is added only when the base lacks a trailing one, so a base with or without "/"
        // yields exactly one separator before the path.
        HttpURLConnection conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
        try {
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            // getResponseCode sends the request. Any status other than 200, other 2xx codes
            // included, throws, so the public caller returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Reads until end of stream, and the whole body is held in memory before parsing.
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            is.close();
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            // Runs on success and on every throw after the connection object exists.
            conn.disconnect();
        }
    }
}
