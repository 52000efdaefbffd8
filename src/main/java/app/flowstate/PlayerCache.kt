/*
 * Global nullable holders for a series list and the current and previous display rules.
 */
package app.flowstate

import app.request.AdWallItem
import app.request.DisplayRule

object PlayerCache {
    var seriesList: List<AdWallItem>? = null
    var currentItem: DisplayRule? = null
    var lastItem: DisplayRule? = null
}
