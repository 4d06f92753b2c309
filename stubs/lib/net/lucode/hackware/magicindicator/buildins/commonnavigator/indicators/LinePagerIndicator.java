// Stand-in for MagicIndicator's LinePagerIndicator (no registry here serves the library); written from this app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * A line along the bottom under the selected title, as wide as the title, sliding to the next title as
 * the pager scrolls. Its colour is the one given for the page (repeating when fewer are given).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the whole title; the one mode there is here. */
    public static final int MODE_MATCH_EDGE = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Integer[] mColors = {Color.rgb(64, 160, 230)};
    private List<View> mTitles;
    private int mPosition;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setColors(Integer... colors) {
        mColors = colors;
        invalidate();
    }

    /** Only MODE_MATCH_EDGE is drawn here (the mode the app asks for). */
    public void setMode(int mode) {
    }

    @Override
    public void onPageScrolled(List<View> titles, int position, float positionOffset) {
        mTitles = titles;
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mPosition >= mTitles.size()) {
            return;
        }
        View from = mTitles.get(mPosition);
        View to = mPosition + 1 < mTitles.size() ? mTitles.get(mPosition + 1) : from;
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * mOffset;
        float right = from.getRight() + (to.getRight() - from.getRight()) * mOffset;
        // The colour changes at once when the position moves to the next page, where the library's
        // LinePagerIndicator blends the two pages' colours by positionOffset.
        mPaint.setColor(mColors[mPosition % mColors.length]);
        canvas.drawRect(left, getHeight() - 3 * getResources().getDisplayMetrics().density, right, getHeight(), mPaint);
    }
}
