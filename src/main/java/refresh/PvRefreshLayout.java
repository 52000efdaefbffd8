package refresh;

/**
 * A refresh layout as its listeners, headers and footers see it, with the settings the app's
 * default configuration applies.
 */
public interface PvRefreshLayout {
    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);

    /** Starts a load more by itself once the content is scrolled to its end. */
    void setEnableAutoLoadMore(boolean enabled);

    /** Lets the content be pulled and bounce back even where refresh or load more is off. */
    void setEnableOverScroll(boolean enabled);

    /** With no more data, the footer can still be pulled into view to show that state. */
    void setEnableFooterFollow(boolean enabled);

    /** The first colour paints the header's and footer's background. */
    void setPrimaryColors(int... colors);

    void setHeaderCornerRadius(float dp);

    void setFooterHeight(float dp);
}
