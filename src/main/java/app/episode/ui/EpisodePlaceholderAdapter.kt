/*
 * Shows a loading or an error placeholder in the episode list. Each holder wraps a full-size
 * FrameLayout and swaps one child view into it. The error view sends the holder's last bound item
 * back through retryClickListener.
 */
package app.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseAdapterDelegate
import app.theme.LayoutRes
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvEpisodesItemPlaceholderData
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvEpisodesItemPlaceholderData.PvType

class EpisodePlaceholderAdapter(
    val retryClickListener: (PvEpisodesItemPlaceholderData) -> Unit
) :
    BaseAdapterDelegate<PvEpisodesItemPlaceholderData, EpisodePlaceholderAdapter.PlaceholderViewHolder>() {

    companion object {
    }

    /**
     * This is an inner class so the error view's click handler can reach the adapter's
     * retryClickListener.
     */
    inner class PlaceholderViewHolder(
        private val wrapperLayout: FrameLayout
    ) : RecyclerView.ViewHolder(wrapperLayout) {

        private var currentView: View? = null
        /**
         * Read when the error view is clicked, not when the view is built, so a retry reports the
         * item most recently bound to this holder.
         */
        private var currentItem: PvEpisodesItemPlaceholderData? = null

        private fun showChildView(view: View) {
            if (currentView == view) return
            wrapperLayout.removeAllViews()
            wrapperLayout.addView(view)
        }

        /**
         * Each view is inflated on first use and then reused for the holder's lifetime. A holder
         * that only ever shows loading never inflates the error layout.
         */
        private val loadingView: View by lazy { createLoadingView() }
        private val errorView: View by lazy { createErrorView() }

        private fun createLoadingView(): View {
            val inflater = LayoutInflater.from(wrapperLayout.context)
            return inflater.inflate(LayoutRes.placeholderLoading, wrapperLayout, false)
        }

        private fun createErrorView(): View {
            val inflater = LayoutInflater.from(wrapperLayout.context)
            val errorViewLocal =
                inflater.inflate(LayoutRes.placeholderError, wrapperLayout, false)
            errorViewLocal.setOnClickListener {
                currentItem?.let { item ->
                    retryClickListener(item)
                }
            }
            return errorViewLocal
        }

        fun bind(item: PvEpisodesItemPlaceholderData) {
            currentItem = item
            // Idle and Loading both map to the loading view; only Error shows the retry view.
            when (item.type) {
                PvType.Idle -> showChildView(loadingView)

                PvType.Loading -> showChildView(loadingView)

                PvType.Error -> showChildView(errorView)
            }
        }
    }

    override fun createViewHolder(context: Context, parent: ViewGroup): PlaceholderViewHolder {
        // The wrapper fills the parent, so each inflated child is measured against the full cell.
        val wrapperLayout = FrameLayout(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }
        return PlaceholderViewHolder(wrapperLayout)
    }

    override fun bindItem(holder: PlaceholderViewHolder, item: PvEpisodesItemPlaceholderData) {
        holder.bind(item)
    }
}
