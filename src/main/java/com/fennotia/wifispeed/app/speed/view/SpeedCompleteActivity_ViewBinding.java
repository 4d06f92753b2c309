/*
 * Connects SpeedCompleteActivity's annotated fields and click handler to the views inside source.
 * The constructor looks up each view by ID, failing if one is missing or of the wrong type, and
 * puts a DebouncingOnClickListener on layout_back that forwards to onViewClick. unbind reverses
 * this by nulling every field, detaching the listener and clearing target, so a second call throws
 * IllegalStateException.
 */
package com.fennotia.wifispeed.app.speed.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennotia.wifispeed.R;
import com.github.mikephil.charting.charts.LineChart;

public class SpeedCompleteActivity_ViewBinding<T extends SpeedCompleteActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the back view so unbind can remove its click listener.
     */
    private View view2131624053;

    @UiThread
    public SpeedCompleteActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the error raised if the lookup fails.
        target.tvDelays = Utils.findRequiredViewAsType(source, R.id.tv_speed_done_delays, "field 'tvDelays'", TextView.class);
        target.tvSpeedAvg = Utils.findRequiredViewAsType(source, R.id.tv_speed_done_avg, "field 'tvSpeedAvg'", TextView.class);
        target.tvSpeedAvgUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_done_avg_unit, "field 'tvSpeedAvgUnit'", TextView.class);
        target.tvSpeedMax = Utils.findRequiredViewAsType(source, R.id.tv_speed_done_max, "field 'tvSpeedMax'", TextView.class);
        target.tvSpeedMaxUnit =  Utils.findRequiredViewAsType(source, R.id.tv_speed_done_max_unit, "field 'tvSpeedMaxUnit'", TextView.class);
        target.tvSpeedAvgBottom = Utils.findRequiredViewAsType(source, R.id.tv_speed_done_bottom_avg, "field 'tvSpeedAvgBottom'", TextView.class);
        target.tvSpeedAvgBottomUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_done_bottom_avg_unit, "field 'tvSpeedAvgBottomUnit'", TextView.class);
        target.tvSpeedCompleteTips = Utils.findRequiredViewAsType(source, R.id.tv_speed_complete_tips, "field 'tvSpeedCompleteTips'", TextView.class);
        target.mChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'mChart'", LineChart.class);

        view = Utils.findRequiredView(source, R.id.layout_back, "method 'onViewClick'");
        view2131624053 = view;
        // The debouncing listener ignores repeat clicks until the next pass of the main looper, so
        // a rapid double tap calls onViewClick, and so finish, only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of the first unbind, so this check rejects a second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvDelays = null;
        target.tvSpeedAvg = null;
        target.tvSpeedAvgUnit = null;
        target.tvSpeedMax = null;
        target.tvSpeedMaxUnit = null;
        target.tvSpeedAvgBottom = null;
        target.tvSpeedAvgBottomUnit = null;
        target.tvSpeedCompleteTips = null;
        target.mChart = null;

        view2131624053.setOnClickListener(null);
        view2131624053 = null;

        this.target = null;
    }
}
