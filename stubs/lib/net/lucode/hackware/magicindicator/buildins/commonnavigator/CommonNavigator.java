// Stand-in for MagicIndicator's CommonNavigator (no registry here serves the library); written from this app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sideways-scrolling strip of the adapter's title views in a row, with its indicator drawn over
 * them. It marks the selected title, tells the titles of a scroll between pages, moves the indicator
 * along and scrolls the selected title to the middle.
 */
public class CommonNavigator extends HorizontalScrollView {

    private final FrameLayout mContainer;
    private final LinearLayout mTitleLayout;
    private final List<View> mTitles = new ArrayList<>();
    private IPagerIndicator mIndicator;
    private int mLastPosition = -1;
    private float mLastOffset;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitleLayout = new LinearLayout(context);
        mContainer.addView(mTitleLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the strip from the adapter: its titles in order and its indicator; the first title is selected. */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        // The strip is built once, right here. The library's navigator also rebuilds itself when
        // the adapter notifies a change, and this stub has no such hook.
        mTitleLayout.removeAllViews();
        mTitles.clear();
        if (mIndicator != null) {
            mContainer.removeView((View) mIndicator);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            mTitles.add(title);
            // Titles always keep their own width here, while the library's adjust mode can stretch
            // them to share the strip's width evenly.
            mTitleLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        mIndicator = adapter.getIndicator(getContext());
        if (mIndicator != null) {
            mContainer.addView((View) mIndicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(0);
    }

    public void onPageSelected(int index) {
        if (index < 0 || index >= mTitles.size()) {
            return;
        }
        for (int i = 0; i < mTitles.size(); i++) {
            IPagerTitleView title = (IPagerTitleView) mTitles.get(i);
            if (i == index) {
                title.onSelected(i, mTitles.size());
            } else {
                title.onDeselected(i, mTitles.size());
            }
        }
        if (mIndicator != null) {
            // The indicator gets the title views themselves here, while the library's indicator is
            // given position data for each title and a pixel offset.
            mIndicator.onPageScrolled(mTitles, index, 0f);
        }
        final View selected = mTitles.get(index);
        post(new Runnable() {
            @Override
            public void run() {
                // The selected title is always centred here, since the library's scroll pivot and
                // follow-touch settings are absent.
                smoothScrollTo(selected.getLeft() + selected.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }

    /** The pager is positionOffset (0..1) of the way from page position to the next. */
    public void onPageScrolled(int position, float positionOffset) {
        if (position < 0 || position >= mTitles.size()) {
            return;
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(mTitles, position, positionOffset);
        }
        if (positionOffset > 0f && position + 1 < mTitles.size()) {
            boolean leftToRight = position != mLastPosition || positionOffset > mLastOffset;
            ((IPagerTitleView) mTitles.get(position)).onLeave(position, mTitles.size(), positionOffset, leftToRight);
            ((IPagerTitleView) mTitles.get(position + 1)).onEnter(position + 1, mTitles.size(), positionOffset, leftToRight);
        }
        mLastPosition = position;
        mLastOffset = positionOffset;
    }
}
