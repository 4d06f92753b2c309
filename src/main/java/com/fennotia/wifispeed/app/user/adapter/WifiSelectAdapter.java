/*
 * Feeds a ListView with one row per scanned Wi-Fi entry. The entries come from a list it shares
 * with its owner, so changes to that list show after notifyDataSetChanged. Each row shows the SSID
 * and a signal image chosen from the entry's percent. It also shows a lock icon for secured
 * networks, and a key icon for secured ones whose free flag is 1.
 */
package com.fennotia.wifispeed.app.user.adapter;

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

public class WifiSelectAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference with no copy, so the owning activity fills this same list in place.
     */
    private List<WifiInfoEntity> mList;

    public WifiSelectAdapter(Context mContext, List<WifiInfoEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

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
        AppItem appItem;
        // Rows are recycled. A new row is inflated and bound once and its holder is kept in the
        // view's tag, while reused views read the holder back instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_key_wifi, null);
            appItem = new AppItem();
            ButterKnife.bind(appItem, convertView);
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }
        WifiInfoEntity wifiEntity = mList.get(position);
        appItem.tvName.setText(wifiEntity.getSsid());
        // Reset first, because a recycled row may still show the key from an earlier secured
        // entry.
        appItem.imgKey.setVisibility(View.GONE);
        // A lock type above zero means secured. Lock type 2 with free flag 1 shows both the lock
        // and the key, while lock type 0 hides the lock and leaves the key hidden whatever the
        // flag is.
        if (wifiEntity.getLockType() > 0) {
            appItem.imgLock.setVisibility(View.VISIBLE);
            if (wifiEntity.getMxFreeFlag() == 1) {
                appItem.imgKey.setVisibility(View.VISIBLE);
            }
        } else {
            appItem.imgLock.setVisibility(View.GONE);
        }
        WifiBaseManager.getInstance().showWifiPercentImgage(appItem.imgSingle, wifiEntity.getPercent());
        return convertView;
    }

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
