/*
 * Declares the deep-optimize presenter–view pair; the presenter adds nothing to BasePresenter, and
 * the view exposes progress, circle-bar and finished-state calls.
 */
package com.fennotia.wifispeed.app.main.presenter;

import com.fennotia.wifispeed.BasePresenter;
import com.fennotia.wifispeed.BaseView;

/**
 * 深度优化
 */
public interface OptimizeDeepContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView {

        void startProgressPercentAnimation(int percent);

        void startCircleBarAnimation();

        void showDeepOptimizedPhoneView();
    }
}
