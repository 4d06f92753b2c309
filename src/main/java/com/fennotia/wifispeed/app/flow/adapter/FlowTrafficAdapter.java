/*
 * Supplies the rows of the per-app traffic list from a list of installed-app entries. Each row
 * shows the app's icon, label and formatted traffic. It then shows either a close button or a
 * closed marker, depending on whether the entry is marked running. Tapping close kills the app's
 * processes, marks the entry stopped and redraws the list, which swaps the button for the marker.
 */
package com.fennotia.wifispeed.app.flow.adapter;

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
import com.fennotia.wifispeed.common.TrafficUtil;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.support.process.RunningProcessManage;

import java.util.List;

/**
 * 功能：流量网络流量信息列表适配器
 */
public class FlowTrafficAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so changes made by the caller or by the close handler are
     * what the list shows after notifyDataSetChanged.
     */
    private List<InstallAppEntity> mList;

    public FlowTrafficAdapter(Context context, List<InstallAppEntity> list) {
        mContext = context;
        mList = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppItem appItem;
        // Rows are recycled: a new row gets a holder bound by ButterKnife and stored as its tag,
        // while a reused row takes its holder back from that tag, which avoids repeated view
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flow_app, null);
            appItem = new AppItem();
            ButterKnife.bind(appItem, convertView);
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }

        InstallAppEntity installAppEntity = mList.get(position);

        appItem.imgIcon.setImageDrawable(installAppEntity.getApplicationInfo().loadIcon(mContext.getPackageManager()));
        appItem.tvName.setText(installAppEntity.getApplicationInfo().loadLabel(mContext.getPackageManager()));
        appItem.tvTrafficCount.setText(TrafficUtil.FormatTraffic(installAppEntity.getTraffic()));

        // Both views are set on every bind, since a recycled row may still show the state of the
        // entry it displayed before.
        if (installAppEntity.getIsRunning()) {
            appItem.tvClose.setVisibility(View.VISIBLE);
            appItem.tvClosed.setVisibility(View.GONE);
        } else {
            appItem.tvClose.setVisibility(View.GONE);
            appItem.tvClosed.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the one from the row's previous entry, so the captured position
        // matches the entry now shown.
        appItem.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstallAppEntity model = mList.get(position);
                RunningProcessManage.killProcesses(mContext, model.getApplicationInfo().packageName);
                model.setIsRunning(false);
                mList.set(position, model);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class AppItem {
        @BindView(R.id.item_flow_app_icon)
        ImageView imgIcon;
        @BindView(R.id.item_flow_app_name)
        TextView tvName;
        @BindView(R.id.item_flow_app_count)
        TextView tvTrafficCount;
        @BindView(R.id.tv_flow_app_close)
        TextView tvClose;
        @BindView(R.id.tv_flow_app_closed)
        TextView tvClosed;
    }
}
