package navigatorabs;

/**
 * A title of the navigator (a View). The navigator calls onSelected, onDeselected, onEnter and
 * onLeave; each passes on to the other name a title may implement instead.
 */
public interface IPagerTitleView {
    default void onSelected(int index, int totalCount) {
        applySelectedStyle(index, totalCount);
    }

    default void applySelectedStyle(int index, int totalCount) {
    }

    default void onDeselected(int index, int totalCount) {
        onUnselected(index, totalCount);
    }

    default void onUnselected(int index, int totalCount) {
        applyNormalStyle(index, totalCount);
    }

    default void applyNormalStyle(int index, int totalCount) {
    }

    /** The title is being scrolled to; enterPercent goes from 0 to 1. */
    default void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        onEnterProgress(index, totalCount, enterPercent, leftToRight);
    }

    default void onEnterProgress(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /** The title is being scrolled away from; leavePercent goes from 0 to 1. */
    default void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        onLeaveProgress(index, totalCount, leavePercent, leftToRight);
    }

    default void onLeaveProgress(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }
}
