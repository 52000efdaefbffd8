/*
 * Shows a single footer row below paged content, and every holder shares one retry callback.
 */
package app.search

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter

class LoadStateFooterAdapter(private val retry: () -> Unit) :
    LoadStateAdapter<LoadStateFooterViewHolder>() {

    private val logTag = "PvCategoryLoadStateAdapter"

    override fun onBindViewHolder(holder: LoadStateFooterViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateFooterViewHolder {
        return LoadStateFooterViewHolder.create(parent, retry)
    }

    override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        // The default shows the row only for Loading and Error. Here a NotLoading state with
        // endOfPaginationReached also keeps the row, so it can show the no-more-data text.
        return loadState is LoadState.Loading ||
                loadState is LoadState.Error ||
                (loadState is LoadState.NotLoading && loadState.endOfPaginationReached)
    }
}
