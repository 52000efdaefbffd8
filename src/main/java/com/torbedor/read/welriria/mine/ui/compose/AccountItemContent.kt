/*
 * Renders one row of the delete-account list: it looks up the item at the given index and picks a
 * composable by its PvListItem subtype, passing that item's fields straight through as arguments.
 */
package com.torbedor.read.welriria.mine.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 按下标渲染删除账号列表中的单个条目.
 */
class AccountItemContent(
    private val items: List<PvListItem>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Indexing throws if index is outside items, so callers must pass only indices within the
        // list they built this from.
        when (val item = items[index]) {
            is PvListItem.PvHead -> {
                DeleteAccountHeader(item.headerText, item.subHeaderText)
            }

            is PvListItem.PvAsset -> {
                DeleteAccountAssetItem(
                    item.rightTextLabel,
                    item.valueHighlight,
                    item.desc,
                    item.title,
                    item.iconResId
                )
            }

            is PvListItem.PvVipStatus -> {
                DeleteAccountVipItem(item.title, item.desc, item.iconResId, item.isVipActive)
            }

            is PvListItem.PvItem -> {
                DeleteAccountNoticeItem(item.title, item.desc, item.iconResId)
            }
        }
    }
}
