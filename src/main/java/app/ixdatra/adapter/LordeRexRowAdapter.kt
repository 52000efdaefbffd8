/*
 * Binds one feed section as a full-width row with a title, a horizontal list of series cards, a
 * more button and an optional countdown. onBindViewHolder drives each bind, calling setupRecycler,
 * bindMoreButton and bindCountdown in that order. setupRecycler creates one touch listener on
 * first use and shares it across every row it binds. While a drag is mostly horizontal, that
 * listener locks the home tab pager and parent interception. Card taps go to onItemClick, which
 * either opens the section's more URL or records the series view, and tracks the click in both
 * cases.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.density.ViewUtils
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.zenrario.isPlayable
import app.zenrario.toDurationMillis
import app.zenrario.toSeriesOrNull
import app.search.IxdaTraCardAdapter
import app.track.ViewTrack
import app.ui.binding.PlayerCountdownBinding
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeTabFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.widget.PvCountdownTimerView
import kotlin.math.abs
import org.json.JSONObject

class LordeRexRowAdapter(
    private val viewTrack: ViewTrack,
    private val jsonObject: JSONObject,
    private val homeTabFragment: PvHomeTabFragment?
) : IxdaTraBaseAdapter<ZenraRioLocalSection, ConstraintViewHolder>() {
    /**
     * Built on the first setupRecycler call and reused afterwards; its down coordinates are
     * overwritten on every ACTION_DOWN, so each gesture starts from fresh values.
     */
    private lateinit var onItemTouchListener: RecyclerView.OnItemTouchListener
    /**
     * Holds only the card adapter of the most recently bound row, since every bind replaces it.
     */
    private var adapter: IxdaTraCardAdapter? = null
    private fun setupRecycler(recyclerView: RecyclerView, item: ZenraRioLocalSection) {
        // Highlighted sections sit closer to the title, with a 12dp top margin instead of 24dp.
        val marginValue = if (item.isHighlighted) {
            ViewUtils.dp2px(12).toInt()
        } else {
            ViewUtils.dp2px(24).toInt()
        }
        recyclerView.updateTopMargin(marginValue)
        if (!this::onItemTouchListener.isInitialized) {
            // Keeps horizontal drags inside the row and hands mostly vertical ones back to the parent
            this.onItemTouchListener = object : RecyclerView.OnItemTouchListener {
                private var downX = 0f
                private var downY = 0f
                override fun onInterceptTouchEvent(
                    recyclerView: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    when (e.getAction()) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = e.getX()
                            downY = e.getY()
                            // Claims the gesture as soon as the finger goes down, so the pager
                            // cannot take it before the drag direction is known.
                            homeTabFragment?.setPagerScrollEnabled(false)
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true)
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val deltaX = e.getX() - downX
                            val deltaY = e.getY() - downY
                            // The drag counts as horizontal unless vertical travel beats
                            // horizontal travel by more than 30 px. With deltaX 10 and deltaY 35,
                            // 5 < 10 keeps it here. With deltaY 45, 15 is not below 10, so the
                            // gesture is handed back to the parent.
                            if (abs(deltaY) - 30 < abs(deltaX)) {
                                homeTabFragment?.setPagerScrollEnabled(false)
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(true)
                            } else {
                                homeTabFragment?.setPagerScrollEnabled(true)
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(false)
                            }
                        }

                        // Unlocking on up or cancel is needed, otherwise the pager would stay
                        // locked after a plain tap.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            homeTabFragment?.setPagerScrollEnabled(true)
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    // Returning false never consumes events, so the inner list still scrolls
                    // itself and its cards still receive clicks.
                    return false
                }

                override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            }
        }
        // Removing before adding keeps a rebound recycled holder from registering the same
        // listener twice.
        recyclerView.removeOnItemTouchListener(this.onItemTouchListener)
        recyclerView.addOnItemTouchListener(this.onItemTouchListener)
        // The layout manager and spacing decoration are set only once per RecyclerView, so
        // decorations do not stack up on every rebind.
        if (recyclerView.getLayoutManager() == null) {
            val context = recyclerView.getContext()
            // Orientation 0 is horizontal, not reversed.
            recyclerView.setLayoutManager(LinearLayoutManager(context, 0, false))
            val spacingPx = ViewUtils.dp2px(8).toInt()
            val paddingHorizontalPx = ViewUtils.dp2px(16).toInt()
            recyclerView.addItemDecoration(LinearSpacingDecoration(spacingPx, paddingHorizontalPx))
        }
        // A new card adapter is built on each bind, and its clicks carry this row's section and
        // list into onItemClick.
        this.adapter = IxdaTraCardAdapter(item) { position, data ->
            onItemClick(
                item,
                recyclerView,
                position,
                data
            )
        }
        recyclerView.setAdapter(this.adapter)
        // A null player list shows an empty row.
        this.adapter?.setData(item.shortPlayerList ?: emptyList())
    }

    private fun bindCountdown(
        countdownTimer: PvCountdownTimerView,
        item: ZenraRioLocalSection,
        binding: PlayerCountdownBinding
    ) {
        // Sections that are not playable hide the timer and skip the margin change.
        if (!item.isPlayable()) {
            countdownTimer.visibility = View.GONE
            return
        }
        countdownTimer.visibility = View.VISIBLE
        // A zero or negative remaining duration hides the timer again, but the end margin below is
        // still updated.
        if (item.toDurationMillis() <= 0L) {
            countdownTimer.visibility = View.GONE
        }
        // The end margin is 0 when the more icon is visible and 16dp otherwise. It is only changed
        // when the timer sits in a ConstraintLayout.
        val params = countdownTimer.layoutParams as? ConstraintLayout.LayoutParams
        if (params != null) {
            val imageMargin = if (ViewUtils.isVisible(binding.pvIvMore)) {
                ViewUtils.dp2px(0).toInt()
            } else {
                ViewUtils.dp2px(16).toInt()
            }
            params.marginEnd = imageMargin
        }
    }

    override fun onViewAttachedToWindow(holder: ConstraintViewHolder) {
        super.onViewAttachedToWindow(holder)
        val rootView = holder.rootView
        val layoutParams = rootView.layoutParams
        // Makes the row span every column when the feed uses a staggered grid.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ConstraintViewHolder {
        val binding = PlayerCountdownBinding.inflate(LayoutInflater.from(context), parent, false)
        applyTypeface(binding.pvTvTitle)
        return ConstraintViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ConstraintViewHolder, item: ZenraRioLocalSection) {
        super.onBindViewHolder(holder, item)
        val binding = holder.viewBind
        bindTitle(binding.pvTvTitle, item, holder)
        setupRecycler(binding.pvRecyclerView, item)
        bindMoreButton(binding.pvIvMore, item, this.viewTrack, this.jsonObject)
        // This must run after bindMoreButton, because the countdown margin depends on whether the
        // more icon is visible.
        bindCountdown(binding.pvCountdownTimer, item, binding)
    }

    private fun onItemClick(
        item: ZenraRioLocalSection,
        recyclerView: RecyclerView,
        position: Int,
        data: ZenraRioLocalIxdaTra
    ) {
        val ixdaTraId = data.ixdaTraId
        if (ixdaTraId.isNullOrEmpty()) {
            // The trailing "more" card has no series id and opens the section's more page
            trackClick(
                this.viewTrack,
                item.id,
                item.title,
                position,
                elementName = "短剧more",
                jsonObject = this.jsonObject,
                isPreferredDrama = false
            )
            val moreUrl = item.moreUrl
            // If the section has no more URL, the click is still tracked but nothing is opened.
            if (moreUrl != null) {
                PvRouteDispatcher.dispatch(moreUrl)
            }
        } else {
            val context = recyclerView.context
            // The conversion may return null. In that case a null series is passed to
            // recordSeriesView, while the click is still tracked.
            val shortPlayer = data.toSeriesOrNull("single_row_slide")
            // The section's mode overrides the series mode and falls back to an empty string when
            // the section has none.
            val seriesWithMode = shortPlayer?.copy(mode = item.mode ?: "")
            recordSeriesView(context, seriesWithMode)
            trackClick(
                this.viewTrack,
                item.id,
                item.title,
                position,
                data.ixdaTraId.toString(),
                data.ixdaTraName,
                jsonObject = this.jsonObject,
                isPreferredDrama = data.isPreferredDrama,
                requestId = data.requestId
            )
        }
    }
}
