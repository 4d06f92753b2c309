package net.lucode.hackware.magicindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RecordingCanvas;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The title strip follows the pager, its line lies under the selected title, and a title's click moves the pager. */
@RunWith(RobolectricTestRunner.class)
public class MagicIndicatorTest {

    @Test
    public void stripAndPagerKeepInStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        MagicIndicator indicator = new MagicIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(indicator, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        root.addView(pager, LinearLayout.LayoutParams.MATCH_PARENT, 400);
        activity.setContentView(root);

        final int[] selected = {-1};
        final View[] titles = new View[6];
        final LinePagerIndicator[] line = new LinePagerIndicator[1];
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView title = new CommonPagerTitleView(context);
                TextView text = new TextView(context);
                text.setText("page " + index);
                text.setWidth(150);
                title.setContentView(text);
                title.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override public void onSelected(int i, int total) { selected[0] = i; }
                    @Override public void onDeselected(int i, int total) { }
                    @Override public void onLeave(int i, int total, float percent, boolean leftToRight) { }
                    @Override public void onEnter(int i, int total, float percent, boolean leftToRight) { }
                });
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(index);
                    }
                });
                titles[index] = title;
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                line[0] = new LinePagerIndicator(context);
                line[0].setColors(Color.BLUE);
                return line[0];
            }
        });
        indicator.setNavigator(navigator);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 6; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        ViewPagerHelper.bind(indicator, pager);
        ShadowLooper.idleMainLooper();

        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        assertEquals(4, selected[0]);
        RecordingCanvas canvas = new RecordingCanvas();
        line[0].draw(canvas);
        assertEquals(titles[4].getLeft(), canvas.rects.get(0)[0], 0.5f);
        assertEquals(titles[4].getRight(), canvas.rects.get(0)[2], 0.5f);

        assertTrue(titles[1].isShown());
        titles[1].performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selected[0]);
    }
}
