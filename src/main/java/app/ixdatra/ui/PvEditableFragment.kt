package app.ixdatra.ui

/**
 * Hooks a host calls to drive selection, refresh, retry, empty and paging.
 */
interface PvEditableFragment {
    fun setSelected(isSelected: Boolean)

    fun refresh(isRefresh: Boolean)

    fun onRetry()

    fun onEmpty()

    fun onLoadMore()
}
