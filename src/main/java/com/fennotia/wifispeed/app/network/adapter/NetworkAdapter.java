/*
 * Turns a list of title entries into ViewPager pages. Each entry gives one tab title and one page:
 * a news feed page when its type is 1, or a web page built from its URL otherwise.
 */
package com.fennotia.wifispeed.app.network.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.app.network.view.NetworkNewsFragment;
import com.fennotia.wifispeed.app.network.view.NetworkWebFragment;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;

import java.util.List;

public class NetworkAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference rather than copied, so getCount, titles and pages all follow whatever this
     * list holds at the moment they are called.
     */
    List<NetworkTitleEntity> mTitleList;

    public NetworkAdapter(FragmentManager fm, List<NetworkTitleEntity> titleList) {
        super(fm);
        this.mTitleList = titleList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        NetworkTitleEntity entity = mTitleList.get(position);
        BaseFragment fragment = null;
        // Any type other than 1 falls through to the web page, which receives the entry's URL in
        // its arguments under the key "url".
        if (entity.getType() == 1) {
            fragment = new NetworkNewsFragment();
        } else {
            fragment = new NetworkWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", entity.getUrl());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitleList.size();
    }
}
