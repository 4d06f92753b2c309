/*
 * Request settings for one native ad slot: the slot id, how many ads to ask for (1 unless set),
 * optional action codes and the listener that receives success or failure. Plain getters and
 * setters, with no validation.
 */
package com.mivemex.addex.api;

/**
 * 原生广告
 */
public class MKNativeAd implements MKAd {
  private int[] actions;
  private int adNum = 1;
  private MKNativeAdListener listener;
  private String slotId;

  public MKNativeAd() {
  }

  public int[] getActions() {
    return actions;
  }

  public int getAdNum() {
    return adNum;
  }

  public MKNativeAdListener getListener() {
    return listener;
  }

  @Override
  public String getSlotId() {
    return slotId;
  }

  public void setActions(int[] actions) {
    this.actions = actions;
  }

  public void setAdNum(int adNum) {
    this.adNum = adNum;
  }

  public void setListener(MKNativeAdListener listener) {
    this.listener = listener;
  }

  @Override
  public void setSlotId(String slotId) {
    this.slotId = slotId;
  }
}
