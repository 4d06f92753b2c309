/*
 * Lifecycle callbacks a presenter takes: start, pause, resume and destroy.
 */
package com.fennotia.wifispeed;

/**
 * Presenter
 */

public interface BasePresenter {
  void onStart();

  void onPause();

  void onResume();

  void onDestroy();
}
