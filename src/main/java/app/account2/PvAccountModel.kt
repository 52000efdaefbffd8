/*
 * Account fields that Gson maps to the JSON names in the annotations.
 */
package app.account2

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the register reader can leave nick and avatar out.
 */
data class PvAccountModel(
    @SerializedName("user_name")
    val userName: String = "",//用户名
    @SerializedName("type")
    val type: Int = 1,
    @SerializedName("zysid")
    val zysid: String = "",
    @SerializedName("zyeid")
    val zyeid: String = "",
    @SerializedName("nick")
    val nick: String = "",
    @SerializedName("avatar")
    val avatar: String = ""
)
