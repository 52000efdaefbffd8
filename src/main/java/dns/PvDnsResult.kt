package dns

import com.google.gson.annotations.SerializedName

/**
 * 注意属性名要与 Json 中保持一致，否则需要加 @SerializedName
 * name：主机名
 * type：DNS 记录类型
 * TTL：主机名的ttl
 * data：结果，一个主机名查询后可能包含多个结果
 */
data class PvDnsResult(
    @SerializedName("name")
    val hostName: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("TTL")
    val ttl: Int,
    @SerializedName("data")
    val result: String
)
