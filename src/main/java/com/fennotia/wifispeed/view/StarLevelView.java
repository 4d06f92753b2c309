/*
 * Shows a horizontal row of five star images and animates a chosen number of them one after
 * another: each shrinks, switches to the lit image and grows back. The constructors build the
 * stars once. setStartLevel resets all stars to the empty image, collects the first level stars
 * into starViewList and calls startLevelUpAnimation at index 0. Each star's animation starts the
 * next one from its end callback, so the stars light strictly from left to right. The callbacks
 * share currentStartView, which points to the star being animated.
 */
package com.fennotia.wifispeed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class StarLevelView extends LinearLayout {

    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    /**
     * The star whose animation is running. The listeners read this field instead of holding their
     * own star, so it must stay unchanged until that animation ends.
     */
    ImageView currentStartView;
    /**
     * Stars to light for the current level, in left-to-right order. Each setStartLevel call
     * rebuilds this list.
     */
    List<ImageView> starViewList = new ArrayList<ImageView>();

    private Context mContext;

    public StarLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        addSubViews();
    }

    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        addSubViews();
    }

    public StarLevelView(Context context) {
        super(context);
        mContext = context;

        addSubViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }

    /**
     * Each star is a 20 dp square, and every star after the first gets a 5 dp left margin. Spacing
     * therefore appears only between stars, for a total width of 5 * 20 + 4 * 5 = 120 dp.
     */
    private void addSubViews() {
        setOrientation(HORIZONTAL);

        star1 = new ImageView(mContext);
        LinearLayout.LayoutParams star1Lp = new LinearLayout.LayoutParams(
                ScreenUtil.dipTopx(mContext, 20),
                ScreenUtil.dipTopx(mContext, 20));
        star1.setLayoutParams(star1Lp);
        star1.setImageResource(R.mipmap.ic_star_empty);
        addView(star1);

        star2 = new ImageView(mContext);
        LinearLayout.LayoutParams star2Lp = new LinearLayout.LayoutParams(
                ScreenUtil.dipTopx(mContext, 20),
                ScreenUtil.dipTopx(mContext, 20));
        star2Lp.setMargins(ScreenUtil.dipTopx(mContext, 5), 0, 0, 0);
        star2.setLayoutParams(star2Lp);
        star2.setImageResource(R.mipmap.ic_star_empty);
        addView(star2);

        star3 = new ImageView(mContext);
        LinearLayout.LayoutParams star3Lp = new LinearLayout.LayoutParams(
                ScreenUtil.dipTopx(mContext, 20),
                ScreenUtil.dipTopx(mContext, 20));
        star3Lp.setMargins(ScreenUtil.dipTopx(mContext, 5), 0, 0, 0);
        star3.setLayoutParams(star3Lp);
        star3.setImageResource(R.mipmap.ic_star_empty);
        addView(star3);

        star4 = new ImageView(mContext);
        LinearLayout.LayoutParams star4Lp = new LinearLayout.LayoutParams(
                ScreenUtil.dipTopx(mContext, 20),
                ScreenUtil.dipTopx(mContext, 20));
        star4Lp.setMargins(ScreenUtil.dipTopx(mContext, 5), 0, 0, 0);
        star4.setLayoutParams(star4Lp);
        star4.setImageResource(R.mipmap.ic_star_empty);
        addView(star4);

        star5 = new ImageView(mContext);
        LinearLayout.LayoutParams star5Lp = new LinearLayout.LayoutParams(
                ScreenUtil.dipTopx(mContext, 20),
                ScreenUtil.dipTopx(mContext, 20));
        star5Lp.setMargins(ScreenUtil.dipTopx(mContext, 5), 0, 0, 0);
        star5.setLayoutParams(star5Lp);
        star5.setImageResource(R.mipmap.ic_star_empty);
        addView(star5);
    }

    /**
     * A level outside 1 to 5 leaves the list empty, so every star stays empty and no animation
     * runs.
     */
    public void setStartLevel(int level) {
        star1.setImageResource(R.mipmap.ic_star_empty);
        star2.setImageResource(R.mipmap.ic_star_empty);
        star3.setImageResource(R.mipmap.ic_star_empty);
        star4.setImageResource(R.mipmap.ic_star_empty);
        star5.setImageResource(R.mipmap.ic_star_empty);
        // Clearing first makes a new call replace the previous level instead of adding to it.
        starViewList.clear();

        switch (level) {
            case 1:
                starViewList.add(star1);

                break;
            case 2:
                starViewList.add(star1);
                starViewList.add(star2);
                break;
            case 3:
                starViewList.add(star1);
                starViewList.add(star2);
                starViewList.add(star3);
                break;
            case 4:
                starViewList.add(star1);
                starViewList.add(star2);
                starViewList.add(star3);
                starViewList.add(star4);
                break;
            case 5:
                starViewList.add(star1);
                starViewList.add(star2);
                starViewList.add(star3);
                starViewList.add(star4);
                starViewList.add(star5);
                break;
        }

        // Starting at index 0 lights the stars beginning with the leftmost one.
        startLevelUpAnimation(0);
    }

    /**
     * The recursion stops once index reaches the list size. Each step takes 240 ms (120 ms forward
     * plus one reversed 120 ms repeat), so level 3 finishes after about 720 ms.
     */
    public void startLevelUpAnimation(final int index) {
        if (index < starViewList.size()) {
            currentStartView = starViewList.get(index);
            ObjectAnimator anim = ObjectAnimator
                    .ofFloat(currentStartView, "zhy", 1.0f, 0.1f);
            anim.setDuration(120);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float cVal = (Float) animation.getAnimatedValue();
                    // The scale is set here by hand from the animated value, equally on both axes.
                    currentStartView.setScaleX(cVal);
                    currentStartView.setScaleY(cVal);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The star shows the empty image during the shrinking half.
                    currentStartView.setImageResource(R.mipmap.ic_star_empty);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    /**
                     * 点亮下一颗星星
                     */
                    startLevelUpAnimation(index+1);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    // With one reversed repeat, this fires once, when the star is at its smallest
                    // scale of 0.1. The image switches to the lit star while it is barely visible,
                    // and the star then grows back to full size.
                    currentStartView.setImageResource(R.mipmap.ic_star_white);
                }
            });
            anim.setRepeatCount(1);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.start();
        }

    }

}
