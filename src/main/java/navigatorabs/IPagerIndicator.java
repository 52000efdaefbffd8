package navigatorabs;

import java.util.List;

/**
 * The mark under the selected title; it gets the titles' positions and the pager's scroll.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
