/*
 * Supplies the page name and type that are reported with tracking events.
 */
package app.track

interface TrackInfo {

    /** 埋点上报时的页面名称 */
    fun getDisplayName(): String?

    /** 埋点上报时的页面类型 */
    fun getDisplayType(): String?

}
