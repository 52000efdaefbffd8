/*
 * Binds one search result row. It sets the top margin from the row's position. When the result
 * carries an ixdaTra, it loads the cover and fills the title, alias, tags and introduction. It
 * also sets a click that reports the item to itemClickListener first and then asks playSeries to
 * start the series.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import app.density.ViewUtils
import app.zenrario.toSeriesOrNull
import app.ixdatra.adapter.bindIxdaTraAndAlias
import app.ixdatra.adapter.bindTags
import app.theme.DrawableRes2
import app.ui.binding.SearchItemBinding
import image.fetch
import search.bean.SearchResultUiBean

class SearchResultHolder(
    private val binding: SearchItemBinding,
    private val itemClickListener: (SearchResultUiBean, Int) -> Unit
) : BaseFeedHolder(binding.root) {

    override fun bind(item: SearchResultUiBean, position: Int) {
        val itemView = binding.root
        val layoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
        layoutParams?.let {
            // The first row gets 12 dp on top and every other row gets 16 dp. For example,
            // bindingAdapterPosition 0 gives 12.
            it.topMargin = if (bindingAdapterPosition == 0) {
                ViewUtils.dpFloatToPx(12).toInt()
            } else {
                ViewUtils.dpFloatToPx(16).toInt()
            }
            itemView.layoutParams = it
        }

        // Without ixdaTra, the margin is updated and the click listener is cleared. Cover and
        // texts keep whatever an earlier bind set.
        val ixdaTra = item.ixdaTra ?: run {
            itemView.setOnClickListener(null)
            return
        }
        // 加载封面
        ixdaTra.preferredCoverUrl.let { imageUrl ->
            binding.coverImage.fetch(imageUrl) {
                placeholder(DrawableRes2.R)
                error(DrawableRes2.R)
            }
        }

        // A null name or alias is passed as an empty string. The highlight values go through
        // unchanged.
        binding.titleText.bindIxdaTraAndAlias(
            binding.aliasText,
            ixdaTra.ixdaTraName ?: "",
            ixdaTra.aliasName ?: "",
            ixdaTra.ixdaTraNameHighlight,
            ixdaTra.aliasNameHighlight
        )
        // Tags are bound after a post. A null contentTag clears the tag view.
        itemView.post {
            binding.tagText.bindTags(ixdaTra.contentTag.orEmpty())
        }
        binding.descText.text = ixdaTra.introduction

        // 设置点击监听器
        itemView.setOnClickListener {
            itemClickListener(item, position)
            // toSeriesOrNull can give null, and then playSeries returns without starting anything.
            playSeries(
                itemView.context,
                ixdaTra.toSeriesOrNull(from = "搜索结果")
            )
        }
    }
}
