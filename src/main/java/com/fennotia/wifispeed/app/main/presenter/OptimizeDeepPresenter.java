/*
 * Every lifecycle call is empty, and mView is never read here; the field only keeps a reference to
 * the view.
 */
package com.fennotia.wifispeed.app.main.presenter;

/**
 * 深度优化：the view runs the whole show, so the presenter only holds it.
 */
public class OptimizeDeepPresenter implements OptimizeDeepContract.Presenter {

    private OptimizeDeepContract.View mView;

    public OptimizeDeepPresenter(OptimizeDeepContract.View view) {
        mView = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
