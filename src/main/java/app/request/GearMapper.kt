/*
 * Converts a simple gear into an hours and minutes pair and into the full PvGear model.
 */
package app.request

import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvSimpleGear

/**
 * Splits vipDuration, taken as seconds, into whole hours and leftover minutes, dropping any
 * leftover seconds. For example, 5400 gives (1, 30).
 */
fun PvSimpleGear.toHourMinute(): Pair<Int,Int> {
    return this.vipDuration.div(3600).toInt() to (this.vipDuration % 3600).div(60).toInt()
}
fun PvSimpleGear.toPvGear(): PvGear {
    // Fills the positional PvGear constructor. realPrice and sourceType each go in twice, a null
    // gearToken becomes an empty string, and slots not taken from this gear get zero, empty or
    // null.
    return PvGear(
        this.bonusAmount,
        0,
        this.coinAmount,
        this.gearToken ?: "",
        this.pid,
        "",
        "",
        this.productId,
        null,
        this.realPrice,
        0,
        this.sourceType,
        this.planId,
        0,
        this.realPrice,
        0,
        "",
        "",
        "",
        "",
        null,
        null,
        0,
        0,
        null,
        0L,
        "",
        0,
        this.sourceType,
        null,
        0,
        0,
        0,
    )
}
