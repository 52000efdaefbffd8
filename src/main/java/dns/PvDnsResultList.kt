package dns

import com.google.gson.annotations.SerializedName

/**
 * 注意属性名要与 Json 中保持一致，否则需要加 @SerializedName
 * Answer：结果列表，里面存放主机的 ip 地址、ttl 等
 */
data class PvDnsResultList(
    @SerializedName("Answer")
    val resultList: List<PvDnsResult> = listOf()
)
