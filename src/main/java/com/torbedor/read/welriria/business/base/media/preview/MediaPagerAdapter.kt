/*
 * Shows image items as full-screen ImageView pages in a ViewPager, loading each page through Glide
 * from either a URL or a Uri, and reports taps, double taps and long presses to one listener by
 * page position. setItems replaces the whole list. Because getItemPosition answers POSITION_NONE,
 * every live page is then rebuilt. The page view is also the key object: instantiateItem adds it
 * and returns it, isViewFromObject matches it, and destroyItem removes it. DoubleClickListener
 * holds back each click for 500 ms to decide whether it was a single or double tap.
 */
package com.torbedor.read.welriria.business.base.media.preview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

class MediaPagerAdapter(private val context: Context) : PagerAdapter() {
    private var items: List<PvMediaItem> = emptyList()
    private var listener: PvItemListener? = null

    fun setItems(items: List<PvMediaItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setListener(listener: PvItemListener) {
        this.listener = listener
    }

    override fun getCount(): Int = items.size

    /**
     * POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged. This
     * keeps a page from showing an old item or carrying a stale captured position, at the cost of
     * rebuilding pages that did not change.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        return when (item) {
            is PvMediaItem.PvImage -> createItemView(item.source).apply {
                // Returning true consumes the long press, so it is not also counted as a click by
                // the tap listener below.
                setOnLongClickListener {
                    listener?.onLongPress(position)
                    true
                }
                // The position is captured when the page is built. It stays correct only because
                // any list change rebuilds all pages.
                setOnClickListener(object : DoubleClickListener() {
                    override fun onSingleClick(v: View) {
                        listener?.onSingleTap(position)
                    }
                    override fun onDoubleClick(v: View) {
                        listener?.onDoubleTap(position)
                    }
                })
                // The view is added to the container and also returned, so destroyItem can later
                // remove that same object.
                container.addView(this)
            }
            else -> throw IllegalArgumentException("PvUnsupported media type")
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun createItemView(source: MediaSource): View {
        val view = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // CENTER_CROP fills the whole page and may trim the image edges, so nothing is
            // letterboxed.
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The when is exhaustive over the sealed MediaSource, so a new subclass must be handled
        // here.
        when (source) {
            is MediaSource.PvUrl -> Glide.with(context).load(source.url).into(view)
            is MediaSource.PvFilePath -> Glide.with(context).load(source.uri).into(view)
        }
        return view
    }

    /**
     * Each position is an index into the adapter's current items list.
     */
    interface PvItemListener {
        fun onSingleTap(position: Int)
        fun onLongPress(position: Int)
        fun onDoubleTap(position: Int)
    }

    // Counts clicks within 500 ms to tell single from double clicks
    abstract class DoubleClickListener : View.OnClickListener {

        /**
         * The handler uses the main looper, so the decision callback runs on the UI thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        private var clickCount = 0

        /**
         * Each click posts its own runnable. The first one to run, 500 ms after the first click,
         * reads the count. Example: clicks at 0 and 200 ms give count 2 at 500 ms, which calls
         * onDoubleClick. A count of 3 or more calls neither method.
         */
        override fun onClick(v: View) {
            clickCount++
            handler.postDelayed({
                when (clickCount) {
                    1 -> onSingleClick(v)
                    2 -> onDoubleClick(v)
                }
                clickCount = 0
                // Clearing the later runnables stops them from firing early in the middle of a new
                // click sequence.
                handler.removeCallbacksAndMessages(null)
            }, 500L)
        }

        abstract fun onSingleClick(v: View)
        abstract fun onDoubleClick(v: View)
    }
}
