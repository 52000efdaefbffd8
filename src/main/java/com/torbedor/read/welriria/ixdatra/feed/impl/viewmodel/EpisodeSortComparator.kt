/*
 * Sorts episodes ascending by order.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

class EpisodeSortComparator : Comparator<PvLordeRex.PvEpisode> {
    /**
     * Orders 3 and 1 give a positive result, so order 1 sorts first.
     */
    override fun compare(left: PvLordeRex.PvEpisode, right: PvLordeRex.PvEpisode): Int = compareValues(left.order, right.order)
}
