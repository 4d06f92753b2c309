/*
 * Shows per-app traffic in a list with a total traffic figure above it, and offers a button that
 * stops running apps. initPresenter creates a FlowPresenter bound to this view. initView then
 * builds the adapter over mList and asks the presenter for the app list and the total, and the
 * FlowContract.View callbacks updateFlowsAppListView and showFlowsTotalCount fill them in. mList
 * is shared by the adapter and the close routine. Closing waits on a background thread, then does
 * the process kills and the list refresh on the UI thread.
 */
package com.fennotia.wifispeed.app.flow.view;

import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseFragment;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.flow.adapter.FlowTrafficAdapter;
import com.fennotia.wifispeed.app.flow.presenter.FlowContract;
import com.fennotia.wifispeed.app.flow.presenter.FlowPresenter;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.entity.FlowsTotalEntity;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.support.process.RunningProcessManage;

import java.util.ArrayList;
import java.util.List;

public class FlowFragment extends BaseFragment implements FlowContract.View {


    @BindView(R.id.layout_top)
    LinearLayout layoutTop;

    FlowPresenter mFlowPresenter;

    FlowTrafficAdapter flowTrafficAdapter;

    @BindView(R.id.tv_flows_count)
    TextView tvTrafficCount;

    @BindView(R.id.tv_flows_count_unit)
    TextView tvTrafficCountUnit;

    @BindView(R.id.lv_traffic)
    ListView lvTraffic;

    /**
     * The backing list handed to FlowTrafficAdapter. It is changed in place with clear, addAll and
     * set, never replaced, so the adapter keeps seeing the current entries.
     */
    List<InstallAppEntity> mList = new ArrayList<>();

    ProgressDialog mProgressDialog;

    @Override
    public int getContentViewID() {
        return R.layout.fragment_flow;
    }


    @Override
    public void initPresenter() {
        mFlowPresenter = new FlowPresenter(this);
    }

    @Override
    public void initView() {

        // Created here, so closeRunningApps needs initView to have run first.
        mProgressDialog = new ProgressDialog(mContext);


        flowTrafficAdapter = new FlowTrafficAdapter(mContext, mList);
        // The adapter is attached before the presenter requests, so a list update can notify it.
        lvTraffic.setAdapter(flowTrafficAdapter);
        //获取流量App列表
        mFlowPresenter.getFlowsAppList(mContext);
        mFlowPresenter.getFlowsTotalCount();

    }


    @Override
    public void fitScreen() {
        super.fitScreen();
        //设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the top bar gets top padding equal to the status bar height so
            // its content starts below the status bar.
            layoutTop.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
        }
    }


    @OnClick({R.id.tv_flows_close})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_flows_close:
                //关闭所有后台应用
                closeRunningApps(0);

                break;
        }
    }


    @Override
    public void updateFlowsAppListView(List<InstallAppEntity> list) {
        // A null or empty result leaves the current list and rows as they are instead of clearing
        // them.
        if (list != null && list.size() > 0) {
            mList.clear();
            mList.addAll(list);
            flowTrafficAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showFlowsTotalCount(FlowsTotalEntity flowsTotalEntity) {
        if (flowsTotalEntity != null) {
            // The number and its unit go into separate text views; getFlows is turned into text
            // with String.valueOf.
            tvTrafficCount.setText(String.valueOf(flowsTotalEntity.getFlows()));
            tvTrafficCountUnit.setText(flowsTotalEntity.getFlowsUnit());
        }
    }

    @Override
    public void closeRunningApps(int position) {
        mProgressDialog.setMessage("正在尝试关闭联网应用");
        mProgressDialog.show();

        // The two-second wait runs off the UI thread so the dialog can show. The rest is posted
        // back to the UI thread because it touches the dialog, mList and the adapter.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    //模拟耗时，然后主线程处理
                    Thread.sleep(2000);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            //关闭应用
                            if (mList.size() > 0) {
                                // Each entry marked running has its package's processes killed and
                                // is flagged not running. For example, with three entries of which
                                // two are running, killProcesses is called twice and the adapter
                                // is notified once after the loop.
                                for (int i = 0; i < mList.size(); i++) {
                                    InstallAppEntity installAppEntity = mList.get(i);
                                    if (installAppEntity.getIsRunning()) {//如果正在运行
                                        //关闭进程
                                        RunningProcessManage.killProcesses(getActivity(), installAppEntity.getApplicationInfo().packageName);
                                        installAppEntity.setIsRunning(false);
                                        //更新列表
                                        mList.set(i, installAppEntity);
                                    }
                                }
                                if (flowTrafficAdapter != null) {
                                    flowTrafficAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        thread.start();

    }
}
