/*
 * Shows a feed of ad and news items. initView creates a Handler, then a background thread fetches
 * the feed through ApiService and posts the result to that Handler, which builds one row per item
 * into the ad container. The item's show type picks the row layout: 0 and 2 are inflated as they
 * are, 1 is a single picture with text, and 3 is three equal pictures. Rows of type 1 and 3 open
 * the web screen at the item's click URL.
 */
package com.fennotia.wifispeed.app.network.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.WebActivity;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.entity.NewsEntity;
import com.fennotia.wifispeed.support.api.ApiService;

import java.util.List;

public class NetworkNewsFragment extends BaseFragment {

    @BindView(R.id.layout_network_ads)
    LinearLayout layoutAds;

    /**
     * The only message code; handleMessage does nothing for any other code.
     */
    private final int MSG_NETWORK_ADS_SUCCESS = 0;

    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_network_news;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // Order matters: the thread started by getNewsList sends to mHandler, so the Handler must
        // be created first.
        initHandler();
        getNewsList();
    }

    /**
     * 初始化Handler更新ui
     */
    private void initHandler() {
        // A Handler built with no arguments is tied to the looper of the thread that creates it,
        // so handleMessage runs on that thread and can update views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NETWORK_ADS_SUCCESS:
                        // Unchecked cast; the only sender puts the ApiService result here
                        // unchanged, and adNewsView handles null or empty lists.
                        List<NewsEntity> list = (List<NewsEntity>) msg.obj;
                        adNewsView(list);
                        break;
                }
            }
        };
    }

    /**
     * 获取广告流
     */
    private void getNewsList() {
        Thread newsThread = new Thread() {
            @Override
            public void run() {
                // The network call runs off the thread that owns the views. The result is sent
                // back whatever it holds, and adNewsView decides what to show.
                List<NewsEntity> list = ApiService.getNewsContent();
                Message msg = new Message();
                msg.what = MSG_NETWORK_ADS_SUCCESS;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        };
        // Each initView call starts its own thread and its own fetch.
        newsThread.start();
    }

    /**
     * 组装广告流View
     */
    private void adNewsView(List<NewsEntity> list){
        // A null or empty result, or one that comes after the page has gone with its activity
        // (Glide loads into no destroyed activity), leaves the current views in place. Otherwise
        // the new list replaces every previous entry.
        if (list != null && list.size() > 0 && isAdded()){
            layoutAds.removeAllViews();
            for (final NewsEntity model : list){
                View view = null;
                // 根据类型，加载View
                if (model.getShowType() == 0){
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_big, null);
                }else if (model.getShowType() == 1){
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_normal, null);
                    RelativeLayout layoutMain = (RelativeLayout) view.findViewById(R.id.layout_main);
                    // The listener captures this item, so each row opens its own click URL.
                    layoutMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("title", "实时热点");
                            intent.putExtra("url", model.getClickUrl());
                            startActivity(intent);
                        }
                    });
                    ImageView imgPic = (ImageView) view.findViewById(R.id.img_item_ad_normal_pic);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_item_ad_normal_title);
                    TextView tvSource = (TextView) view.findViewById(R.id.tv_item_ad_normal_source);
                    TextView tvDate = (TextView) view.findViewById(R.id.tv_item_ad_normal_date);
                    // Glide is bound to the fragment's context and loads the picture into the view
                    // asynchronously.
                    Glide.with(mContext).load(model.getAdvPic1()).into(imgPic);
                    tvTitle.setText(model.getName());
                    tvSource.setText(model.getSource());
                    tvDate.setText(model.getDate());
                }else if(model.getShowType() == 2){
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_three, null);
                }else if (model.getShowType() == 3){
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_ad_girls, null);
                    // The three pictures share the screen width minus 24 dp of spacing. For
                    // example, on a 1080 px screen where 24 dp is 72 px, each picture is (1080 -
                    // 72) / 3 = 336 px wide.
                    int width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dipTopx(mContext, 24)) / 3;
                    // Height keeps a 205:156 width-to-height ratio. Multiplying before dividing
                    // keeps integer precision: 336 * 156 / 205 = 255 px.
                    int height = width * 156 / 205;
                    // 第一张
                    final ImageView imgPic1 = (ImageView) view.findViewById(R.id.img_pic1);
                    final ImageView imgPic2 = (ImageView) view.findViewById(R.id.img_pic2);
                    final ImageView imgPic3 = (ImageView) view.findViewById(R.id.img_pic3);
                    LinearLayout.LayoutParams pic1Lp = (LinearLayout.LayoutParams) imgPic1.getLayoutParams();
                    pic1Lp.width = width;
                    pic1Lp.height = height;
                    imgPic1.setLayoutParams(pic1Lp);
                    Glide.with(mContext).load(model.getAdvPic1()).into(imgPic1);
                    // 第二张
                    LinearLayout.LayoutParams pic2Lp = (LinearLayout.LayoutParams) imgPic2.getLayoutParams();
                    pic2Lp.width = width;
                    pic2Lp.height = height;
                    imgPic2.setLayoutParams(pic2Lp);
                    Glide.with(mContext).load(model.getAdvPic2()).into(imgPic2);
                    // 第三张
                    LinearLayout.LayoutParams pic3Lp = (LinearLayout.LayoutParams) imgPic3.getLayoutParams();
                    pic3Lp.width = width;
                    pic3Lp.height = height;
                    imgPic3.setLayoutParams(pic3Lp);
                    Glide.with(mContext).load(model.getAdvPic3()).into(imgPic3);

                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_girls_title);
                    tvTitle.setText(model.getName());

                    LinearLayout layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
                    layoutMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("title", "美女");
                            intent.putExtra("url", model.getClickUrl());
                            startActivity(intent);
                        }
                    });
                }
                // Show types outside 0 to 3 leave view null, so they add no row.
                if (view != null) {
                    layoutAds.addView(view);
                }
            }
        }
    }
}
