/*
 * Supplies the paging footer by passing each load state, together with the search adapter, to
 * LoadStateViewHolder.
 */
package app.search

import android.util.Log
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter

class SearchLoadStateAdapter(
  private val adapter: SearchPagingAdapter?
): LoadStateAdapter<LoadStateViewHolder>() {

  private val TAG = "PvSearchResultLoadStateAdapter"

  override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
    Log.d(TAG, "bind: loadState --> $loadState")
    holder.bind(loadState, adapter)
  }

  override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
    return LoadStateViewHolder.create(parent)
  }
  /**
   * Returning true keeps the footer item present in every state, including NotLoading, so the
   * holder alone decides what is visible.
   */
  override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
    return true
  }

}
