package navigatorabs;

/**
 * Where one title sits in the navigator: its bounds and the bounds of its content.
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentRight;

    public int width() {
        return right - left;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }

    public int contentWidth() {
        return contentRight - contentLeft;
    }
}
