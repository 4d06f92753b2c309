// Stand-in for MagicIndicator's ViewPagerHelper (no registry here serves the library); written from this app's calls.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/** Keeps an indicator in step with a pager: it shows the pager's page now and follows every page change. */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        // Scroll-state changes are not passed on here, while the library's bind forwards them too.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        indicator.onPageSelected(pager.getCurrentItem());
    }
}
