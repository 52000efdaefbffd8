/*
 * Binds one search result row: cover image, highlighted title, tags, introduction and view count,
 * and sets up the row's click. The click first reports the item and position to the callback from
 * the adapter. It then converts the entry to a series and hands it to playSeries.
 */
package app.search

import android.view.View
import app.libbase.setMediumTypeface
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.ixdatra.adapter.bindTags
import app.ixdatra.adapter.setHighlightText
import app.theme.DrawableRes2
import app.ui.binding.SearchItemBinding
import image.ImageRequestBuilder
import image.fetch
import search.bean.SearchResultUiBean

class ItemViewHolder(
  private val viewBinding: SearchItemBinding,
  private val onItemClick: (SearchResultUiBean, Int) -> Unit
) : BaseFeedHolder(viewBinding.root) {

  override fun bind(item: SearchResultUiBean, position: Int) {
    viewBinding.run {
      // A row without ixdaTra gets no click listener, so a recycled row can't open an earlier item.
      if (item.ixdaTra == null) root.setOnClickListener(null)
      item.ixdaTra?.let { ixdaTra ->
        if (ixdaTra.preferredCoverUrl.isEmpty()) pvIvCover.setImageDrawable(null)
        ixdaTra.preferredCoverUrl
          .takeIf { it.isNotEmpty() }
          ?.let {
            pvIvCover.fetch(it) {
              configureCoverImage()
            }
          }
        pvTvTitle.setHighlightText(
          ixdaTra.ixdaTraName.orEmpty(),
          ixdaTra.ixdaTraNameHighlight,
        )
        pvTvTitle.setMediumTypeface()

        // Tags are bound in a posted runnable, so they are set after this bind returns, once the
        // view's message queue reaches it.
        root.post {
          loadTags(ixdaTra, this)
        }

        pvTvIntroduction.text = ixdaTra.introduction
        // The icon and the count text share one visibility, so an empty viewCountText hides both.
        val visible =
          if (ixdaTra.viewCountText.isNotEmpty()) View.VISIBLE else View.GONE
        pvIvViewCount.visibility = visible
        pvTvViewCount.visibility = visible
        pvTvViewCount.text = ixdaTra.viewCountText

        root.setOnClickListener {
          onItemClicked(item, position, this, ixdaTra, it)
        }
      }
    }
  }

  private fun ImageRequestBuilder.configureCoverImage() {
    placeholder(DrawableRes2.coverPlaceholder)
    error(DrawableRes2.coverPlaceholder)
  }

  private fun loadTags(ixdaTra: ZenraRioLocalIxdaTra, binding: SearchItemBinding) {
    binding.pvTvTag.bindTags(ixdaTra.contentTag.orEmpty())
  }

  private fun SearchItemBinding.onItemClicked(
    item: SearchResultUiBean,
    position: Int,
    binding: SearchItemBinding,
    ixdaTra: ZenraRioLocalIxdaTra,
    it: View,
  ) {
    onItemClick(item, position)
    val context = root.context
    // The converted series may be null; it is passed to playSeries unchanged, tagged with a fixed
    // source label.
    val toSeriesEntity = ixdaTra.toSeriesOrNull(from = "搜索推荐")
    playSeries(context, toSeriesEntity)
  }
}
