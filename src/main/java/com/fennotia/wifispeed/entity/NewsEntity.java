/*
 * Holds a row's texts, up to three picture URLs and the click URL as public fields, read back
 * through getters. Which pictures matter depends on showType.
 */
package com.fennotia.wifispeed.entity;

/**
 * One news or ad row, filled by ApiService from the news API. showType: 0 big picture, 1 normal,
 * 2 three pictures, 3 pictures (美女).
 */
public class NewsEntity {
    /**
     * A plain int with no range check, so a value outside 0 to 3 is stored as it is.
     */
    public int showType;
    public String name;
    public String source;
    public String date;
    public String advPic1;
    public String advPic2;
    public String advPic3;
    public String clickUrl;

    public int getShowType() {
        return showType;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public String getAdvPic1() {
        return advPic1;
    }

    public String getAdvPic2() {
        return advPic2;
    }

    public String getAdvPic3() {
        return advPic3;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
