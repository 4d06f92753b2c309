/*
 * Shows the results screen after a speed test. initView takes a NetworkSpeedEntity from the intent
 * extra "speed" and copies delay and speed text from static fields on SpeedFragment into the bound
 * TextViews. It also writes a percentile line chosen from the average speed and draws a 16-point
 * line chart. The chart's Y range comes from the entity's maximum speed. Each point is the average
 * speed plus a random offset, so the curve is a spread around the average rather than recorded
 * samples.
 */
package com.fennotia.wifispeed.app.speed.view;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.app.speed.presenter.SpeedCompleteContract;
import com.fennotia.wifispeed.app.speed.presenter.SpeedCompletePresenter;
import com.fennotia.wifispeed.common.ToastUtil;
import com.fennotia.wifispeed.common.Tools;
import com.fennotia.wifispeed.entity.AppAdsEntity;
import com.fennotia.wifispeed.entity.NetworkSpeedEntity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SpeedCompleteActivity extends BaseActivity implements SpeedCompleteContract.View, OnChartValueSelectedListener {

    @BindView(R.id.tv_speed_done_delays)
    TextView tvDelays;
    @BindView(R.id.tv_speed_done_avg)
    TextView tvSpeedAvg;
    @BindView(R.id.tv_speed_done_avg_unit)
    TextView tvSpeedAvgUnit;
    @BindView(R.id.tv_speed_done_max)
    TextView tvSpeedMax;
    @BindView(R.id.tv_speed_done_max_unit)
    TextView tvSpeedMaxUnit;
    @BindView(R.id.tv_speed_done_bottom_avg)
    TextView tvSpeedAvgBottom;
    @BindView(R.id.tv_speed_done_bottom_avg_unit)
    TextView tvSpeedAvgBottomUnit;
    @BindView(R.id.tv_speed_complete_tips)
    TextView tvSpeedCompleteTips;

    @BindView(R.id.line_chart)
    LineChart mChart;
    List<AppAdsEntity> mAppList = new ArrayList<>();

    /**
     * Set from the "speed" extra in initView. initView and the chart methods read getAvgSpeed and
     * getMaxSpeed from it, so it must be non-null before they run.
     */
    NetworkSpeedEntity mNetworkSpeedEntity;

    private SpeedCompletePresenter mSpeedCompletePresenter;

    /**
     * Calls getAppList after super.onCreate, which requires mSpeedCompletePresenter to be set by
     * initPresenter before this line.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mSpeedCompletePresenter.getAppList(mContext);
    }

    protected int getLayoutId() {

        return R.layout.activity_speed_complete;
    }

    protected void initPresenter() {

        mSpeedCompletePresenter = new SpeedCompletePresenter(this);
    }

    protected void initView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("speed")) {
            mNetworkSpeedEntity = (NetworkSpeedEntity) bundle.getSerializable("speed");
        }
        // These texts come from static fields on SpeedFragment, not from mNetworkSpeedEntity, so
        // they show whatever that fragment last stored. The average appears twice, at the top and
        // at the bottom.
        tvDelays.setText(SpeedFragment.mDelays);
        tvSpeedAvg.setText(SpeedFragment.mAvgSpeed);
        tvSpeedAvgUnit.setText(SpeedFragment.mAvgSpeedUnit);
        tvSpeedMax.setText(SpeedFragment.mMaxSpeed);
        tvSpeedMaxUnit.setText(SpeedFragment.mMaxSpeedUnit);
        tvSpeedAvgBottom.setText(SpeedFragment.mAvgSpeed);
        tvSpeedAvgBottomUnit.setText(SpeedFragment.mAvgSpeedUnit);

        // Percentile tiers by average speed: below 500 gives 30, below 1536 gives
        // Tools.getRandom(60, 80), and anything higher keeps 90. For example, an average of 1000
        // lands in the random middle tier.
        int percent = 90;
        if (mNetworkSpeedEntity.getAvgSpeed() < 500f) {
            percent = 30;
        } else if (mNetworkSpeedEntity.getAvgSpeed() < 1536f) {
            percent = Tools.getRandom(60, 80);
        }
        // The text says the speed beat the given percent of users nationwide.
        tvSpeedCompleteTips.setText("网速超越了全国" + percent + "%的用户");
        initLineChart();
    }

    @OnClick({R.id.layout_back})
    public void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    @Override
    public void getAppListSuccess(List<AppAdsEntity> list) {
    }

    /**
     * Builds a static chart. Touch, drag and scaling are off, and the axes, description and legend
     * are hidden, so only the line and its fill are drawn.
     */
    private void initLineChart() {

        // The top of the Y axis is 1.5 × the maximum speed, which gives headroom above the peak.
        // For example, a max of 2000 gives maxY 3000 and offsetY 500.
        float maxY = mNetworkSpeedEntity.getMaxSpeed() + mNetworkSpeedEntity.getMaxSpeed() / 2;
        float offsetY = maxY / 6;
        mChart.setDrawGridBackground(false);

        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(false);

        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.disableAxisLineDashedLine();
        xAxis.disableGridDashedLine();
        xAxis.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Fixing the range at 0 to maxY keeps the scale tied to the maximum speed instead of
        // auto-fitting to the random points.
        leftAxis.setAxisMaximum(maxY);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setYOffset(offsetY);
        leftAxis.disableAxisLineDashedLine();
        leftAxis.disableGridDashedLine();

        leftAxis.setDrawZeroLine(false);
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Loads the points before animateY, which animates whatever data the chart already holds.
        setData(16, 100);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);

        // Grows the line up from zero over 1000 ms at a constant rate.
        mChart.animateY(1000, Easing.EasingOption.Linear);
    }

    /**
     * Builds count entries at x = 0..count-1, each y being the average speed plus
     * Tools.getRandom(-110, 110). For example, an average of 800 puts the points roughly between
     * 690 and 910.
     */
    private void setData(int count, float range) {

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < count; i++) {

            float val = mNetworkSpeedEntity.getAvgSpeed() + Tools.getRandom(-110, 110);
            values.add(new Entry(i, val, null));
        }

        LineDataSet set1;

        // If the chart already has a data set, its values are replaced and both the data and the
        // chart recompute. Otherwise a styled set is created and attached.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(values, "DataSet 1");
            set1.setCircleColor(getResources().getColor(R.color.color_main_blue));

            set1.setColor(getResources().getColor(R.color.color_chart_line));
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setValueTextColor(getResources().getColor(R.color.color_main_blue));

            set1.setDrawFilled(true);
            set1.setFormLineWidth(0f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            set1.setDrawValues(false);

            // Drawable fills are used only on API 18 and above. Older versions get a plain black
            // fill color.
            if (Utils.getSDKInt() >= 18) {

                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_blue);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);

            mChart.setData(data);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        ToastUtil.toast(mContext, "点击了");
    }

    @Override
    public void onNothingSelected() {

    }
}
