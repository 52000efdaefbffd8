/*
 * Draws the footer row for the paging load state. A loading icon shows while loading, and a text
 * label shows on error or after the last page has loaded.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import app.AppLaunchInfo
import app.theme.StringRes2
import app.ui.binding.IconLabelBinding
import app.unlock.stat.LocalizedStrings

class LoadStateViewHolder(
  private val viewBinding: IconLabelBinding
) : RecyclerView.ViewHolder(viewBinding.root) {
  fun bind(loadState: LoadState, adapter: SearchPagingAdapter?) {
    viewBinding.apply {
      val isLoading = loadState is LoadState.Loading
      val isError = loadState is LoadState.Error
      val isNotLoading = loadState is LoadState.NotLoading
      // Only more than one item counts as having results. A null adapter gives a count of 0, so
      // the end-of-list label stays hidden.
      val hasItems = (adapter?.itemCount ?: 0) > 1
      icon.visibility = if (isLoading) View.VISIBLE else View.GONE // 加载图标
      // Visibility uses the same two conditions as the text below, so the label is visible exactly
      // when it has text; every other state hides it and sets empty text.
      label.visibility =
        if (isError || (isNotLoading && loadState.endOfPaginationReached && hasItems)) View.VISIBLE else View.GONE
      val context = AppLaunchInfo.application
      label.text = when {
          // 添加加载提示文本

        isError -> LocalizedStrings.getString2(StringRes2.loadError)

        isNotLoading && loadState.endOfPaginationReached && hasItems ->
          LocalizedStrings.getString2(StringRes2.noMoreData)

        else -> ""
      }
    }
  }

  companion object {
    fun create(parent: ViewGroup): LoadStateViewHolder {
      return LoadStateViewHolder(IconLabelBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
  }
}
