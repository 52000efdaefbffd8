/*
 * Renders one paging load state in the footer. While loading it shows a spinning progress
 * indicator; otherwise it shows a tip text that reads either as an error with tap-to-retry or as
 * the end-of-list notice. The rotate animation is built once per holder and reused across binds.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LoadStateFooterBinding
import app.unlock.stat.LocalizedStrings
import app.theme.StringRes2
import com.torbedor.read.welriria.PvLOG

class LoadStateFooterViewHolder(
    private val binding: LoadStateFooterBinding,
    private val retry: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup, retry: () -> Unit): LoadStateFooterViewHolder {
            val binding = LoadStateFooterBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return LoadStateFooterViewHolder(binding, retry)
        }
    }

    /**
     * Cached by getRotateAnimation, so repeated loading binds restart the same animation object.
     */
    private var loadingAnimation: Animation? = null

    private fun getRotateAnimation(): Animation {
        if (loadingAnimation != null) return loadingAnimation!!
        // Spins 0 to 360 degrees about the view's center (0.5 of its own width and height), one
        // turn per 700 ms at constant speed, repeating until cleared.
        return RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 700
            repeatCount = Animation.INFINITE
            fillAfter = true
            startOffset = 0
            loadingAnimation = this
        }
    }

    fun bind(loadState: LoadState) {
        val isLoading = loadState is LoadState.Loading
        val isError = loadState is LoadState.Error
        val isEndOfPagination = loadState is LoadState.NotLoading && 
                loadState.endOfPaginationReached
        
        PvLOG.logDebug("PvCategoryLoadStateAdapter", "bind: loadState: $loadState\n isLoading=$isLoading, isError=$isError, isEndOfPagination=$isEndOfPagination")
        
        // visibility
        val shouldShowFooter = isLoading || isError || isEndOfPagination

        // loading state
        if (isLoading) {
            binding.progressBar.visibility = View.VISIBLE
            binding.refreshFooterTip.visibility = View.GONE
            binding.progressBar.startAnimation(getRotateAnimation())
        } else {
            // Clearing stops the repeating rotation left by an earlier loading bind before the bar
            // is hidden.
            binding.progressBar.clearAnimation()
            binding.progressBar.visibility = View.GONE
            // For NotLoading without end of pagination, the tip stays visible with the last text
            // set, since only the error and end branches set text.
            binding.refreshFooterTip.visibility = View.VISIBLE
        }

        binding.root.visibility = if (shouldShowFooter) View.VISIBLE else View.GONE
        
        PvLOG.logDebug("PvCategoryLoadStateAdapter", "shouldShowFooter=$shouldShowFooter")

        // error state
        if (isError) {
            binding.refreshFooterTip.text = LocalizedStrings.getString2(StringRes2.footer_load_error)
            binding.root.setOnClickListener { retry() }
        } else {
            // Without this, a rebound footer would still retry on tap after the error has passed.
            binding.root.setOnClickListener(null)
        }

        // reached bottom
        if (isEndOfPagination) {
            // Error and end of pagination are exclusive states, so at most one of the two text
            // assignments runs per bind.
            binding.refreshFooterTip.text = LocalizedStrings.getString2(StringRes2.footer_no_more_data)
        }
    }
}
