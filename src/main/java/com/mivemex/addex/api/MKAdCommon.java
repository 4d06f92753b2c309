/*
 * Plain data holders for ad content: images and videos with url, size and mime type, named text
 * items, and the error code handed to listeners.
 */
package com.mivemex.addex.api;

/**
 * 广告通用信息
 */
public class MKAdCommon {
  public static class Image {
    public String name;
    public String url;
    public int w;
    public int h;
    public String mime;
  }

  public static class Video {
    public String name;
    public String url;
    public int w;
    public int h;
    public int duration;
    public String mime;
  }

  public static class Text {
    public String name;
    public String content;
  }

  public static enum ErrCode {
    ERR204
  }
}
