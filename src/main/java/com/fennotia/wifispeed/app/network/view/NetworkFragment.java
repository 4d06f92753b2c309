/*
 * Hosts the tabbed network page. A presenter fetches the tab titles, and addTitleViews copies them
 * into a shared list that drives both the top indicator and the pager. When titles arrive,
 * initViewPager builds a navigator and an adapter over that list and binds them together, so
 * swipes and tab taps stay in step. Tapping the search bar opens a web screen instead.
 */
package com.fennotia.wifispeed.app.network.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.app.network.adapter.NetworkAdapter;
import com.fennotia.wifispeed.app.network.presenter.NetworkContract;
import com.fennotia.wifispeed.app.network.presenter.NetworkPresenter;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.support.eventbus.NetworkCacheEvent;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class NetworkFragment extends BaseFragment implements NetworkContract.View {

    @BindView(R.id.layout_top)
    LinearLayout layoutTop;
    @BindView(R.id.layout_search)
    LinearLayout layoutSearch;
    @BindView(R.id.magicindicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    // 标题的集合
    public static List<NetworkTitleEntity> mTitleList = new ArrayList<>();
    // adapter
    NetworkAdapter mNetworkAdapter;

    // presenter
    NetworkPresenter mNetworkPresenter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_network;
    }

    @Override
    public void initPresenter() {
        // initView calls this presenter, so this method has to have run before initView does.
        mNetworkPresenter = new NetworkPresenter(this);
    }

    @Override
    public void initView() {
        // Keeps up to three pages on each side of the current one alive; with four tabs, for
        // example, no page fragment is rebuilt when switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        // The answer comes back through addTitleViews, which builds the pager; until then the
        // pager has no adapter.
        mNetworkPresenter.getAdsTitleList();
    }

    @Override
    public void fitScreen() {
        super.fitScreen();
        // The top padding equals the status bar height, which pushes the top bar's content below
        // the status bar.
        layoutTop.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
    }

    @OnClick({R.id.layout_search})
    public void onViewClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layout_search:
                intent = new Intent(mContext, WebActivity.class);
                // Opens the web screen on a fixed search page under a fixed title.
                intent.putExtra("title", "搜索");
                intent.putExtra("url", "http://www.baidu.com");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void addTitleViews(List<NetworkTitleEntity> list) {
        // Null or empty results are ignored and the existing tabs stay, as are titles that come
        // after the tab has gone with its activity (it can hold no pages then). mTitleList is
        // static, so it is shared by every instance of this fragment and outlives it. It is cleared
        // and refilled in place because the navigator and adapter read this same object.
        if (list != null && list.size() > 0 && isAdded()) {
            mTitleList.clear();
            mTitleList.addAll(list);
            initViewPager();
            // the pages are there now: the tab host may keep them all
            EventBus.getDefault().post(new NetworkCacheEvent());
        }
    }

    /**
     * 初始化顶部滑动导航
     */
    private void initViewPager() {
        // Every call makes a fresh navigator and adapter, which replace those built from any
        // earlier title list.
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the shared list on each call, so the count matches the pager adapter,
                // which holds the same object.
                return mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_news_title, null);
                final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                LinearLayout.LayoutParams tvTitleLp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
                // Each title is a quarter of the screen wide, so four titles span the width; on a
                // 1080 px screen, for example, each gets 270 px.
                tvTitleLp.width = ScreenUtil.getScreenWidth(mContext) / 4;
                // 40 dp tall, converted into pixels for this screen.
                tvTitleLp.height = ScreenUtil.dipTopx(mContext, 40);
                tvTitle.setLayoutParams(tvTitleLp);
                tvTitle.setText(mTitleList.get(position).getTitle());
                commonPagerTitleView.setContentView(view);
                // Selection only swaps the text colour; the leave and enter progress callbacks do
                // nothing.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_network_title_select));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_network_title_normal));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a title moves the pager to the matching page, and the indicator
                        // follows through the binding made below.
                        mViewPager.setCurrentItem(position);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.color_main_blue));
                // MODE_MATCH_EDGE makes the indicator line as wide as the title view.
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        mNetworkAdapter = new NetworkAdapter(getChildFragmentManager(), mTitleList);
        mViewPager.setAdapter(mNetworkAdapter);
        // Feeds the pager's scroll and selection events to the indicator, so the line and title
        // colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

}
