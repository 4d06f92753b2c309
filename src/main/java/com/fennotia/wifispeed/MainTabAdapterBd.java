/*
 * Supplies fragments for the four-page pager of MainTabActivity_bd: home at 0, flow at 1, speed at
 * 2 and key at 3, with no network page.
 */
package com.fennotia.wifispeed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fennotia.wifispeed.app.flow.view.FlowFragment;
import com.fennotia.wifispeed.app.key.view.KeyFragment;
import com.fennotia.wifispeed.app.main.view.HomeFragment;
import com.fennotia.wifispeed.app.speed.view.SpeedFragment;

public class MainTabAdapterBd extends FragmentPagerAdapter {

    /**
     * MainTabActivity_bd passes 4; getItem returns null for any position above 3.
     */
    private int mSize;

    public MainTabAdapterBd(FragmentManager fm, int size) {
        super(fm);
        mSize = size;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment baseFragment = null;

        // FragmentPagerAdapter calls this only when no fragment for the position is in the manager
        // yet, so each page is normally created once.
        switch (position) {
            case 0:
                baseFragment = new HomeFragment();
                break;
            case 1:
                baseFragment = new FlowFragment();
                break;
            case 2:
                baseFragment = new SpeedFragment();
                break;
            case 3:
                baseFragment = new KeyFragment();
                break;
        }
        return baseFragment;
    }

    @Override
    public int getCount() {
        return mSize;
    }
}
