package navigator;

/**
 * A navigator shown by PvMagicIndicator: it follows the pager's scroll and selection.
 */
public interface AppInitBase {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
