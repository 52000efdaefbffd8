/*
 * Renders a recommendation card in a RecyclerView, showing a cover, title, close button, hover
 * button and a three-second countdown. Each created holder gets its own ViewScopeImpl, which the
 * constructor's configuration lambda fills with the hover and close callbacks. Attaching a holder
 * starts a coroutine countdown that ends by firing the hover callback for the bound item and
 * disabling the hover button. Detaching or recycling clears the countdown text and cancels that
 * coroutine, and a manual close or hover click also cancels it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.itemdelegate

import adapter.BaseAdapterDelegate
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.ui.binding.DailyRecordEvent
import app.unlock.RecommendVodUI
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.ext.setDebounceClickListener
import image.ImageRequestBuilder
import image.loadImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PvPlayerEndRecommendDelegate(

    private val viewScope: ViewScope.() -> Unit

) : BaseAdapterDelegate<RecommendVodUI, PvPlayerEndRecommendDelegate.ViewHolder>() {

    /**
     * Both callbacks default to no-op functions, so the getters can be invoked even if the
     * configuration lambda sets neither one.
     */
    class ViewScopeImpl : ViewScope {
        private fun emptyHoverAction(it: RecommendVodUI) {}
        private var onHoverClick: (RecommendVodUI) -> Unit = this::emptyHoverAction

        fun getOnHoverClick(): (RecommendVodUI) -> Unit = onHoverClick
        override fun setOnHoverClick(block: (RecommendVodUI) -> Unit) {
            onHoverClick = block
        }
        private fun emptyCloseAction() {}
        private var onCloseClick: () -> Unit = this::emptyCloseAction

        fun getOnCloseClick(): () -> Unit = onCloseClick
        override fun setOnCloseClick(block: () -> Unit) {
            onCloseClick = block
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RecommendVodUI) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val viewScopeImpl = ViewScopeImpl()
        // Runs once per created holder, not per bind, so the callbacks stay fixed for that
        // holder's whole life across every item it shows.
        viewScope(viewScopeImpl)
        val viewBinding =
            DailyRecordEvent.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(viewScopeImpl, viewBinding)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The countdown starts on attach rather than in bind, so it only runs while the card is in
        // the window.
        holder.startCountDown()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Without this cancel, the coroutine would keep running after the card leaves the window
        // and fire the hover callback later.
        holder.reset()
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // A recycled holder must not carry a running countdown or stale text into its next item.
        holder.reset()
    }

    class ViewHolder(
        val viewScopeImpl: ViewScopeImpl,
        val viewBinding: DailyRecordEvent,
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        companion object {

            private fun ImageRequestBuilder.configureImageLoad(
            ) {
                placeholder(DrawableRes2.bg_pv_cover_placeholder)
            }

            /**
             * Cancelling after the callback stops the countdown from also auto-firing the hover
             * action once the card is closed.
             */
            private fun ViewHolder.onCloseClick(view: View) {
                viewScopeImpl.getOnCloseClick().invoke()
                job?.cancel()
                job = null
            }

            private fun ViewHolder.onHoverClick(
                item: RecommendVodUI,
                view: View
            ) {
                // Cancelling here keeps the countdown from invoking the same hover callback a
                // second time.
                viewScopeImpl.getOnHoverClick().invoke(item)
                job?.cancel()
                job = null
            }
        }

        /**
         * Holds the running countdown, or null when none is running.
         */
        private var job: Job? = null

        private var item: RecommendVodUI? = null

        fun bind(
            item: RecommendVodUI,
        ) {
            this.item = item
            val recommendItem = item.lordeRex

            viewBinding.pvCover.loadImage(recommendItem.cover) { configureImageLoad() }
            viewBinding.pvTitle.text = recommendItem.seriesName

            viewBinding.pvClose.setDebounceClickListener { onCloseClick(it) }
            viewBinding.pvHover.setDebounceClickListener { onHoverClick(item, it) }
            // The countdown disables the hover button when it finishes, and holders are reused, so
            // each bind re-enables it.
            viewBinding.pvHover.isEnabled = true
        }

        fun reset() {
            viewBinding.pvCountDown.text = null
            job?.cancel()
            job = null
        }

        // Counts down three seconds, then runs the hover action for the bound item if still active
        fun startCountDown() {
            // The Main dispatcher lets the loop set view text directly. Since the coroutine lives
            // in GlobalScope, it stops only when reset or a click cancels this job.
            job = GlobalScope.launch(Dispatchers.Main) {
                // With i at 0, 1 and 2 the label shows 3, 2 and 1, each for 1000 ms, so the action
                // fires about three seconds after attach.
                for (i in 0 until 3) {
                    viewBinding.pvCountDown.text =
                        LocalizedStrings.getFormattedStringArgs(
                            StringRes2.pv_count_down_format,
                            3 - i
                        )
                    delay(1000)
                }
                if (isActive) {
                    // If no item was ever bound, the countdown ends without doing anything.
                    item?.let { item ->
                        viewScopeImpl.getOnHoverClick().invoke(item)
                        viewBinding.pvHover.isEnabled = false
                    }
                }
            }
        }
    }

    /**
     * The configuration lambda sees only these setters, while the holder reads the stored
     * callbacks through ViewScopeImpl's getters.
     */
    interface ViewScope {

        fun setOnHoverClick(block: (RecommendVodUI) -> Unit)
        fun setOnCloseClick(block: () -> Unit)
    }
}
