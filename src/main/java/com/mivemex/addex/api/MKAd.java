/*
 * Ad request contract: each ad carries a slot id that can be set and read.
 */
package com.mivemex.addex.api;

/**
 * 广告接口声明
 */
public interface MKAd {
  void setSlotId(String sid);

  String getSlotId();
}
