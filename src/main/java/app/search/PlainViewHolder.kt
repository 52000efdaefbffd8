/*
 * Holds a plain row and adds nothing to its base holder.
 */
package app.search

import app.ui.binding.PlainBinding

class PlainViewHolder(
  private val viewBinding: PlainBinding
) : BaseFeedHolder(viewBinding.root)
