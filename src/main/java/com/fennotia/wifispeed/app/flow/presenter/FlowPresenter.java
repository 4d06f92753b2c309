/*
 * Loads traffic data for the flow screen off the main thread and hands the results to the view.
 * Each get method starts a new thread, which gathers the data and posts a message to a Handler.
 * The Handler runs on the thread that built the presenter, reads the message code, casts obj to
 * the matching type and calls the view. The presenter must therefore be created on a thread with a
 * Looper.
 */
package com.fennotia.wifispeed.app.flow.presenter;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.fennotia.wifispeed.common.TrafficUtil;
import com.fennotia.wifispeed.entity.FlowsTotalEntity;
import com.fennotia.wifispeed.entity.InstallAppEntity;
import com.fennotia.wifispeed.support.process.RunningProcessManage;

import java.util.Collections;
import java.util.List;

/**
 * 功能：流量页面控制器，获取流量信息，并更新UI
 */
public class FlowPresenter implements FlowContract.Presenter {
    private FlowContract.View mFlowView;
    private Handler mHandler;

    /**
     * Message codes that pair each worker with the view method that handleMessage calls; the cast
     * of obj depends on this pairing.
     */
    private final int MSG_APP_LIST_SUCCESS = 0;
    private final int MSG_FLOW_COUNT_SUCCESS = 1;

    public FlowPresenter(FlowContract.View flowView) {
        this.mFlowView = flowView;
        initHandler();
    }

    private void initHandler() {
        // No Looper is given, so the Handler uses the constructing thread's Looper, which is why
        // view updates run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_APP_LIST_SUCCESS:
                        List<InstallAppEntity> list = (List<InstallAppEntity>) msg.obj;
                        mFlowView.updateFlowsAppListView(list);
                        break;
                    case MSG_FLOW_COUNT_SUCCESS:
                        FlowsTotalEntity flowsTotalEntity = (FlowsTotalEntity) msg.obj;
                        mFlowView.showFlowsTotalCount(flowsTotalEntity);
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void getFlowsAppList(final Context context) {
        new Thread() {
            @Override
            public void run() {
                List<InstallAppEntity> list = RunningProcessManage.getRunningProcessAppList(context);
                // Sorting uses InstallAppEntity's natural ordering and runs on the worker thread,
                // before the list is handed to the Handler.
                Collections.sort(list);
                Message msg = new Message();
                msg.what = MSG_APP_LIST_SUCCESS;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void getFlowsTotalCount() {
        new Thread() {
            @Override
            public void run() {
                // Sums the bytes the device has sent and received since boot across all
                // interfaces, so this is a device total, not a per-app one.
                long traffic = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
                FlowsTotalEntity flowsTotalEntity = TrafficUtil.formatTrafficWithUnit(traffic);
                Message msg = new Message();
                msg.what = MSG_FLOW_COUNT_SUCCESS;
                msg.obj = flowsTotalEntity;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
