// Stand-in for MagicIndicator's IPagerIndicator (no registry here serves the library); written from this app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/** The mark (a View over the titles) that shows which title's page the pager is at. */
public interface IPagerIndicator {

    /** The pager is positionOffset (0..1) of the way from page position to the next; titles are the strip's title views. */
    void onPageScrolled(List<View> titles, int position, float positionOffset);
}
