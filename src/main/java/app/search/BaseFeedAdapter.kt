/*
 * Holds the item list and view helpers shared by the feed adapters. Subclasses read items when
 * binding. setData swaps in a whole new list and redraws every row. The protected helpers then put
 * a cover image, a cover label and up to two tags onto views that the subclass passes in.
 */
package app.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.zenrario.ContentTag
import app.zenrario.ZenraRioLocalIxdaTra
import app.ixdatra.adapter.bindTags
import app.theme.DrawableRes2
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView
import image.fetch

@Suppress("UNCHECKED_CAST")
abstract class BaseFeedAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * setData is the only method here that notifies the adapter after changing this list.
     */
    val items = ArrayList<T>()

    private val followingKey = "Following"


    /** 设置列表数据 */
    fun setData(data: List<T>) {
        items.clear();
        items.addAll(data)
        notifyDataSetChanged()
    }

    /** 先显示占位图，地址非空时再加载封面 */
    protected fun loadCover(coverView: View, coverUrl: String?) {
        (coverView as? PvRoundImageView)?.setImageResource(DrawableRes2.R)
        // Only a PvRoundImageView gets the placeholder first. A null or empty url keeps that
        // placeholder and skips fetch.
        coverUrl?.takeIf { it.isNotEmpty() }?.let { url ->
            coverView.fetch(url) {
                placeholder(DrawableRes2.R)
                error(DrawableRes2.R)
            }
        }
    }

    /** 按收藏状态或所属 tab 设置封面角标样式 */
    protected fun applyCoverStyle(coverView: PvRoundImageView, item: ZenraRioLocalIxdaTra) {
        // The cached entry for this id beats item.collected, and with neither the item counts as
        // not collected. For example, cache true and item false picks the Following label.
        val collected = PvHomeLocalCache.loadedKeys[item.ixdaTraId]
            ?: item.collected ?: false
        val themeKey = if (collected) followingKey else item.coverTag
        coverView.setLabel(PvHomeLocalCache.getCoverLabelMap()?.get(themeKey)?.createLabel())
    }

    protected fun postBindTags(root: View, tagView: TextView, data: List<ContentTag>?) {
        // post 到 root 上再绑定标签，最多取两个非空标签
        root.post {
            // Null tags clear the view. At most two tags with a non-empty tagLocal are bound.
            tagView.bindTags(data.orEmpty().filter { !it.tagLocal.isNullOrEmpty() }.take(2))
        }
    }
}
