/*
 * Flattens a channel model's list into local channel item models. It skips null entries and
 * returns an empty list when the model or its list is null.
 */
package app.zenrario

import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel

object LocalChannelMapper {

    fun toLocalChannelItems(channelModel: ZenraRioChannelModel?): List<PvLocalChannelItemModel> {
        val channelItems = mutableListOf<PvLocalChannelItemModel>()
        channelModel?.list?.forEach {
            if (it != null) {
                channelItems.add(it.toLocalChannelItem())
            }
        }
        return channelItems
    }

    private fun ZenraRioChannelItemModel.toLocalChannelItem(): PvLocalChannelItemModel {
        // Missing strings and lists become empty values, while contentType is passed through
        // unchanged.
        return PvLocalChannelItemModel(
            key = this.key.orEmpty(),
            title = this.title.orEmpty(),
            url = this.url.orEmpty(),
            icon = this.icon.orEmpty(),
            cateIds = this.cateIds.orEmpty(),
            subNavs = this.sub_navs ?: emptyList(),
            contentType = this.contentType,
            filterOptions = this.filterOptions ?: emptyList(),
        )
    }
}
