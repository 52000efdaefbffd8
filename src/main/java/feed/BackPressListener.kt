package feed

/**
 * A true return means the event is consumed and later handlers should not act.
 */
interface BackPressListener {

    /**
     * return:
     * true -> 消耗back事件
     * false -> 不消耗back事件
     */
    fun onBackPressed(): Boolean
}
