package com.mivemex.addex.api;

/**
 * 广告回调信息
 */

public interface MKAdListener {
}
