/*
 * Turns a list of WifiInfoEntity into rows showing the SSID, a signal icon, and lock and key
 * marks. Rows are recycled through an AppItem holder stored as the view tag. The adapter keeps the
 * caller's list, so getCount follows that list's size.
 */
package com.fennotia.wifispeed.app.key.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.entity.WifiInfoEntity;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;

import java.util.List;

/**
 * 方便抢的Adapter
 */
public class KeyWifiAdapter extends BaseAdapter {

    private Context mContext;

    private List<WifiInfoEntity> mList;


    public KeyWifiAdapter(Context context, List<WifiInfoEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns no item for any position, and getItemId returns 0 for every row. Row content comes
     * only from mList inside getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem appItem = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_key_wifi, null);
            appItem = new AppItem();
            ButterKnife.bind(appItem, convertView);
            // The holder is stored as the tag so a recycled row skips the view lookups.
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }
        //赋值
        WifiInfoEntity wifiEntity = mList.get(position);
        appItem.tvName.setText(wifiEntity.getSsid());

        //密码
        appItem.imgKey.setVisibility(View.GONE);

        //加锁
        if (wifiEntity.getLockType() > 0) {
            appItem.imgLock.setVisibility(View.VISIBLE);
            if (wifiEntity.getMxFreeFlag() == 1) {//方便抢
                appItem.imgKey.setVisibility(View.VISIBLE);
            }
        } else {
            appItem.imgLock.setVisibility(View.GONE);
        }

        //信号强度
        //这里根据信号强度显示相应的图标
        WifiBaseManager.getInstance().showWifiPercentImgage(appItem.imgSingle, wifiEntity.getPercent());

        return convertView;
    }


    /**
     * WiFi列表项
     */
    class AppItem {

        @BindView(R.id.img_item_key_wifi_icon)
        ImageView imgSingle;

        @BindView(R.id.tv_item_key_wifi_name)
        TextView tvName;


        @BindView(R.id.img_item_key)
        ImageView imgKey;

        @BindView(R.id.img_item_lock)
        ImageView imgLock;

    }


}
