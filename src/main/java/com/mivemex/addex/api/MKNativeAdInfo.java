/*
 * One returned native ad: its images, videos and texts as lists or by key, its landing and deep
 * links, and the callbacks the host calls when the ad is shown or clicked.
 */
package com.mivemex.addex.api;

import android.view.View;

import java.util.List;

/**
 * 原生广告数据
 */
public interface MKNativeAdInfo {
  List<MKAdCommon.Image> getImage();

  MKAdCommon.Image getImage(String key);

  List<MKAdCommon.Video> getVideo();

  MKAdCommon.Video getVideo(String key);

  List<MKAdCommon.Text> getText();

  MKAdCommon.Text getText(String key);

  void onClick(boolean followAction);

  void onView(View targetView);

  int getFormatId();

  List<String> getStrmat();

  int getAction();

  String getLandingUrl();

  String getDeepLink();
}
