// Stand-in for MagicIndicator's IPagerTitleView (no registry here serves the library); written from this app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A page's title in a CommonNavigator (a View), told when its page is selected, left or entered. */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The pager is leavePercent (0..1) of the way off its page; leftToRight: it moves toward the next page. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The pager is enterPercent (0..1) of the way onto its page from the one before. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
