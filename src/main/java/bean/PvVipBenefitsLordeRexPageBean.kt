/*
 * Gson model of a paged short-play list with page info; shortPlayerList is mutable and can be
 * null.
 */
package bean

import com.google.gson.annotations.SerializedName
import app.zenrario.PageInfo
import app.zenrario.ZenraRioLocalIxdaTra

data class PvVipBenefitsLordeRexPageBean(
    @SerializedName("page")
    val page: PageInfo? = null,

    @SerializedName("list")
    var shortPlayerList: List<ZenraRioLocalIxdaTra>? = emptyList(),
)
