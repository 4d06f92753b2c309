/*
 * Exercises ApiService's two reads of the news API against a local HTTP server. The server's URL
 * is put into the default shared preferences under NEWS_API_URL. The server is built with three
 * bodies; as the assertions show, the first answers the title list and the second the news feed.
 * Each failure shown here, whether a missing URL, a body that is not JSON or a stopped server,
 * comes back as null rather than as an exception.
 */
package com.fennotia.wifispeed.support.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.entity.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.NewsApiServer;

/** The news tab's titles and feed from the news API (its loopback stand-in), and null when it fails. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Test
    public void readsTitlesAndNewsFromTheApi() throws Exception {
        NewsApiServer server = new NewsApiServer(
                "[{\"title\":\"热点\",\"type\":1,\"url\":\"\"},{\"title\":\"Web\",\"type\":0,\"url\":\"http://127.0.0.1/w\"}]",
                "[{\"showType\":3,\"name\":\"n1\",\"source\":\"s1\",\"date\":\"2018-01-02\",\"advPic1\":\"p1\","
                        + "\"advPic2\":\"p2\",\"advPic3\":\"p3\",\"clickUrl\":\"http://127.0.0.1/c\"}]", "[]");
        // start returns the server's base URL, which must be stored before any ApiService call
        // reads it.
        setApi(server.start());
        try {
            List<NetworkTitleEntity> titles = ApiService.getNetworkTitleList();
            assertEquals(2, titles.size());
            assertEquals("热点", titles.get(0).getTitle());
            assertEquals(1, titles.get(0).getType());
            assertEquals(0, titles.get(1).getType());
            assertEquals("http://127.0.0.1/w", titles.get(1).getUrl());

            List<NewsEntity> news = ApiService.getNewsContent();
            NewsEntity item = news.get(0);
            assertEquals(3, item.getShowType());
            // All string fields are joined in one assertion, so a mismatch shows every value at
            // once.
            assertEquals("n1 s1 2018-01-02 p1 p2 p3 http://127.0.0.1/c", item.getName() + " " + item.getSource() + " "
                    + item.getDate() + " " + item.getAdvPic1() + " " + item.getAdvPic2() + " " + item.getAdvPic3()
                    + " " + item.getClickUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void nullWhenTheApiFailsOrIsNotSet() throws Exception {
        // Robolectric gives each test a fresh application, so no URL is stored yet at this point.
        assertNull(ApiService.getNewsContent()); // no NEWS_API_URL
        NewsApiServer server = new NewsApiServer("not json", "[]", "[]");
        setApi(server.start());
        assertNull(ApiService.getNetworkTitleList());
        server.stop();
        // The stored URL still points at the stopped server, so this call cannot connect.
        assertNull(ApiService.getNewsContent());
    }

    private static void setApi(String url) {
        // commit writes synchronously, so the value is there for the very next read.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("NEWS_API_URL", url).commit();
    }
}
