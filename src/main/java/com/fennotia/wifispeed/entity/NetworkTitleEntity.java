/*
 * Public fields with getters only. Nothing here checks type, so any value other than 1 counts as a
 * web page.
 */
package com.fennotia.wifispeed.entity;

/**
 * One title of the news tab, filled by ApiService: type 1 is a news feed, other types a web page
 * at url.
 */
public class NetworkTitleEntity {
    public String title;
    public int type;
    public String url;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
