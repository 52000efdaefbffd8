/*
 * Shows a title row. bind only applies the medium typeface and leaves the text as it was inflated.
 */
package app.search

import app.libbase.setMediumTypeface
import app.ui.binding.TextBinding
import search.bean.SearchResultUiBean

class TitleViewHolder(
  private val viewBinding: TextBinding
) : BaseFeedHolder(viewBinding.root) {

  override fun bind(item: SearchResultUiBean, position: Int) {
    viewBinding.text.setMediumTypeface()
  }

}
