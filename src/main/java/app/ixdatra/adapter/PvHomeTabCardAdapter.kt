/*
 * Binds each home-tab section card: a title and divider shown or hidden by highlight state and
 * position, plus a horizontal inner grid of items fed by a nested adapter. A single touch
 * listener, created lazily and reused by every card's inner list, decides who scrolls between that
 * list and the enclosing pager. It locks the pager on touch down and on mostly horizontal moves,
 * and frees it on vertical moves, up or cancel. Item clicks record a series view and send click
 * tracking with section and item data.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.density.dp
import app.zenrario.ZenraRioLocalSection
import app.zenrario.toSeriesOrNull
import app.search.PvLocalSectionAdapter
import app.track.ViewTrack
import app.ui.binding.PvHomeTabBinding
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeTabFragment
import org.json.JSONObject

class PvHomeTabCardAdapter(
    private val viewTrack: ViewTrack,
    private val jsonObject: JSONObject,
    private val homeTabFragment: PvHomeTabFragment?
) : IxdaTraBaseAdapter<ZenraRioLocalSection, PvHomeTabCardViewHolder>() {

    /**
     * Replaced on every bind, so it only refers to the inner adapter of the card bound most
     * recently.
     */
    private var adapter: PvLocalSectionAdapter? = null

    override fun createViewHolder(context: Context, parent: ViewGroup): PvHomeTabCardViewHolder {
        val binding = PvHomeTabBinding.inflate(LayoutInflater.from(context), parent, false)
        applyTypeface(binding.pvTvTitle)
        return PvHomeTabCardViewHolder(binding)
    }

    override fun bindItem(holder: PvHomeTabCardViewHolder, item: ZenraRioLocalSection) {
        super.bindItem(holder, item)
        val binding = holder.viewBinding
        // indexOf returns the first equal section, so equal duplicates share one index, and an
        // absent item gives -1.
        val position = items.indexOf(item)

        val isHighlightTitle = item.isHighlighted
        binding.pvTopDivider.visibility =
            if (position == 1 || !isHighlightTitle) View.GONE else View.VISIBLE
        binding.pvTvTitle.text = item.title
        binding.pvTvTitle.visibility = if (isHighlightTitle) View.VISIBLE else View.GONE
        setupRecyclerView(binding.pvRecyclerView, item)

        bindMoreButton(binding.pvIvMore, item, viewTrack, jsonObject)

        //上一个是轮播
        val afterBanner = holder.bindingAdapterPosition == 1 &&
            (items[0] as? ZenraRioLocalSection)?.componentType == "banner_roll"
        // This branch sets the final divider visibility, replacing the value chosen above. For
        // example, a highlighted card at position 1 after a banner_roll first item gets no divider
        // and a 0dp title margin, while a highlighted card elsewhere gets a divider and a 16dp
        // margin.
        if (!afterBanner && isHighlightTitle) {
            binding.pvTopDivider.visibility = View.VISIBLE
            binding.pvTvTitle.layoutParams =
                (binding.pvTvTitle.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    topMargin = 16f.dp.toInt()
                }
        } else {
            binding.pvTopDivider.visibility = View.GONE
            binding.pvTvTitle.layoutParams =
                (binding.pvTvTitle.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    topMargin = 0f.dp.toInt()
                }
        }

        // Highlighted cards get 24dp of root padding on top of the title margin, and plain cards
        // get none.
        holder.viewBinding.root.setPadding(
            0,
            if (item.isHighlighted) 24f.dp.toInt() else 0,
            0, 0
        )
    }

    override fun onViewRecycled(holder: PvHomeTabCardViewHolder) {
        super.onViewRecycled(holder)
        // Restores full span on recycle, so a reused card again spans every column when the parent
        // uses a staggered grid.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan =
                true
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, item: ZenraRioLocalSection) {
        // With a visible title the grid sits 6dp below it; without a title it keeps 24dp from the
        // card top.
        val topMargin = if (item.isHighlighted) 6f.dp.toInt() else 24f.dp.toInt()
        recyclerView.updateTopMargin(topMargin)
        // The listener is created once per adapter, so its downX/downY state is shared by all
        // cards' inner lists.
        if (!this::onItemTouchListener.isInitialized) {
            onItemTouchListener = object : RecyclerView.OnItemTouchListener {

                var downX = 0f
                var downY = 0f

                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {

                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = e.x
                            downY = e.y
                            homeTabFragment?.setPagerScrollEnabled(false)
                            rv.parent.requestDisallowInterceptTouchEvent(true)
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val dx = e.x - downX
                            val dy = e.y - downY

                            // The 30px offset favours horizontal handling. For example, dx=10 and
                            // dy=35 gives 10 > 5, so the inner list keeps the gesture.
                            if (Math.abs(dx) > Math.abs(dy) - 30) {
                                // 横向滑动
                                homeTabFragment?.setPagerScrollEnabled(false)
                                rv.parent.requestDisallowInterceptTouchEvent(true)
                            } else {
                                // 纵向滑动
                                homeTabFragment?.setPagerScrollEnabled(true)
                                rv.parent.requestDisallowInterceptTouchEvent(false)
                            }
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            homeTabFragment?.setPagerScrollEnabled(true)
                            rv.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }

                    // Returning false never consumes events, so the inner list still scrolls
                    // normally. The listener only toggles parent and pager interception.
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            }
        }

        // Removing first keeps a rebound holder from getting the same listener twice.
        recyclerView.removeOnItemTouchListener(onItemTouchListener)
        recyclerView.addOnItemTouchListener(onItemTouchListener)

        // Without a list, the card's grid is emptied.
        val list = item.shortPlayerList ?: run {
            recyclerView.adapter = null
            return
        }
        // Layout manager, spacing decoration and snap helper are set up only once per list.
        // Repeating this on rebind would stack decorations, and a second snap helper would fail
        // because a fling listener is already set.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager =
                PvSafeGridLayoutManager(recyclerView.context, 3, RecyclerView.HORIZONTAL, false)
            val spacing = 12f.dp.toInt()
            val leftMargin = 16f.dp.toInt()
            val rightMargin = 16f.dp.toInt()
            recyclerView.addItemDecoration(
                GridSpacingDecoration(spacing, leftMargin, rightMargin)
            )
            PagerSnapHelper().attachToRecyclerView(recyclerView)
        }
        // A new inner adapter is built on each bind. Clicks record the item as a series viewed
        // from rank_slide, then track it with the section id, title and position.
        adapter = PvLocalSectionAdapter(item) { position, bean ->
            recordSeriesView(recyclerView.context, bean.toSeriesOrNull("rank_slide"))
            trackClick(
                viewTrack,
                item.id,
                item.title,
                position,
                bean.ixdaTraId.toString(),
                bean.ixdaTraName,
                jsonObject = jsonObject,
                isPreferredDrama = bean.isPreferredDrama,
                requestId = bean.requestId
            )
        }
        recyclerView.adapter = adapter
        adapter?.setData(list)
    }

    /**
     * Assigned on the first setupRecyclerView call and reused afterwards.
     */
    private lateinit var onItemTouchListener: RecyclerView.OnItemTouchListener
}
