/*
 * Carries an exchange-rate match result with two rates and a symbol, serialized by Gson under the
 * annotated keys and passed to ErrorReporter as "task_rd_tech_exchange_rate".
 */
package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 汇率匹配结果上报事件
 */
data class PvExchangeRateTrace(
    @SerializedName("result") val result: String,
    @SerializedName("payermax_rate") val paymaxRate: String,
    @SerializedName("google_rate") val googleRate: String,
    @SerializedName("symbol") val symbol: String
) : ErrorReporter("task_rd_tech_exchange_rate") {

    companion object
}
