/*
 * Result callback for native ad requests: either the list of ads or an error code.
 */
package com.mivemex.addex.api;

import java.util.List;

/**
 * 原生广告回调
 */
public interface MKNativeAdListener extends MKAdListener {
  void onSuccess(String adSlotId, List<MKNativeAdInfo> ads);

  void onFail(String adSlotId, MKAdCommon.ErrCode errCode);
}
