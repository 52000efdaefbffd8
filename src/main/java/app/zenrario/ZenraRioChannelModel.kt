/*
 * Channel list payload pairing a preference key with its channel entries, both nullable.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

data class ZenraRioChannelModel(
    @SerializedName("preference_key") var preferenceKey: String? = null,
    @SerializedName("list") var list: List<ZenraRioChannelItemModel>? = null,
) {
}
