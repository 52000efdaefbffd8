/*
 * Renders one section row made of a title, a three-column grid of series entries capped at
 * maxItemCount, and a more button. bindItem runs the base binding first, then the title, the grid
 * and the more button. The grid's layout manager and spacing decoration are attached once per
 * RecyclerView. Each bind then builds a fresh IxdaTraGridAdapter, whose click callback records a
 * series view and sends a click event. Every holder of this adapter writes to the single adapter
 * field, and a section is forced to span the full width once it is attached.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.AppLaunchInfo
import app.density.ViewUtils
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.zenrario.toSeriesOrNull
import app.search.IxdaTraGridAdapter
import app.track.ViewTrack
import app.ui.binding.SeriesSectionBinding
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import org.json.JSONObject

/**
 * 短剧三列网格区段适配器
 *
 * 渲染包含区段标题、三列短剧网格和更多按钮的区段
 */
open class LordeRexSectionAdapter(
    private val viewTrack: ViewTrack,
    private val jsonObject: JSONObject,
    private val maxItemCount: Int
) : IxdaTraBaseAdapter<ZenraRioLocalSection, SeriesSectionViewHolder>() {

    /**
     * Holds only the grid adapter built by the most recent bind, shared by all section holders;
     * setupAdapter replaces it and onViewDetachedFromWindow clears it.
     */
    private var adapter: IxdaTraGridAdapter? = null

    /**
     * The factory fixes maxItemCount at 6, which fills two rows of the three-column grid.
     */
    companion object Factory {
        /**
         * 静态工厂方法 便捷构建系列区段适配器
         *
         * @param viewTrack 视图追踪接口
         * @param jsonObject JSON 对象
         * @return 短系列区段适配器实例
         */
        fun create(viewTrack: ViewTrack, jsonObject: JSONObject) =
            LordeRexSectionAdapter(viewTrack, jsonObject, 6)
    }

    /** 绑定区段标题、短剧网格和更多按钮 */
    override fun bindItem(holder: SeriesSectionViewHolder, item: ZenraRioLocalSection) {
        super.bindItem(holder, item)
        val binding = holder.binding

        // 绑定区段标题文本
        bindTitle(binding.pvTvTitle, item, holder)

        // 配置短剧网格列表
        bindRecyclerView(binding.pvRecyclerView, item)

        // 配置更多按钮并绑定点击事件
        bindMoreButton(binding.pvIvMore, item, viewTrack, jsonObject)
    }

    /** 配置网格列表容器 */
    private fun bindRecyclerView(
        recyclerView: RecyclerView,
        item: ZenraRioLocalSection
    ) {
        populateRecyclerView(recyclerView, item)
    }

    /** 构建网格列表与适配器 */
    private fun populateRecyclerView(
        recyclerView: RecyclerView,
        item: ZenraRioLocalSection
    ) {
        // 根据指定高亮类型配置顶部外边距
        val topMargin = ViewUtils.dpFloatToPx(
            if (item.isHighlighted) 12f else 24f
        ).toInt()
        // Highlighted sections get 12dp and others 24dp, truncated to whole pixels; setting it on
        // every bind keeps a recycled view from carrying the previous section's margin.
        recyclerView.updateTopMargin(topMargin)

        val ixdaTraList = item.shortPlayerList
        // A null or empty list removes the adapter, so a recycled view shows no entries from
        // another section; the layout manager is left in place.
        if (ixdaTraList.isNullOrEmpty()) {
            recyclerView.adapter = null
            return
        }

        // 配置网格布局与间距
        setupLayoutManager(recyclerView)

        // 初始化适配器并加载数据
        setupAdapter(recyclerView, item, ixdaTraList)
    }

    /**
     * 为网格列表关联适配器并填充数据
     */
    private fun setupAdapter(
        recyclerView: RecyclerView,
        item: ZenraRioLocalSection,
        ixdaTraList: List<ZenraRioLocalIxdaTra>
    ) {
        // The click callback converts the entity with source tag "six_item" and records a view
        // only when that gives a non-null series; the click event is sent either way.
        adapter = IxdaTraGridAdapter(item) { position, entity ->
            val series = entity.toSeriesOrNull("six_item")
            if (series != null) {
                // Both branches resolve to AppLaunchInfo.application, and recording is skipped if
                // that is null.
                val context = adapter?.let {
                    items.firstOrNull()?.let { AppLaunchInfo.application }
                } ?: AppLaunchInfo.application
                context?.let { recordSeriesView(it, series) }
            }
            trackClick(
                viewTrack = viewTrack,
                sectionId = item.id,
                sectionTitle = item.title,
                position = position,
                ixdaTraId = entity.ixdaTraId?.toString(),
                ixdaTraName = entity.ixdaTraName,
                jsonObject = jsonObject,
                isPreferredDrama = entity.isPreferredDrama,
                requestId = entity.requestId
            )
        }
        recyclerView.adapter = adapter

        // 限制展示数量后提交数据
        adapter?.setData(ixdaTraList.take(maxItemCount))
    }

    /**
     * 配置列表网格布局参数
     */
    private fun setupLayoutManager(recyclerView: RecyclerView) {
        // The null check adds the layout manager and decoration only once, since each
        // addItemDecoration call stacks another decoration and would widen the gaps on every
        // rebind.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = PvSafeGridLayoutManager(
                recyclerView.context, 3, RecyclerView.VERTICAL, false
            )

            // 配置条目间的间距
            val itemSpacing = ViewUtils.dpFloatToPx(16f).toInt()
            // Both dp values are converted and truncated to whole pixels before being passed to
            // GridSpacingDecoration.
            val horizontalSpacing = ViewUtils.dpFloatToPx(6f).toInt()
            recyclerView.addItemDecoration(
                GridSpacingDecoration(itemSpacing, horizontalSpacing)
            )
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): SeriesSectionViewHolder {
        val binding = SeriesSectionBinding.inflate(LayoutInflater.from(context), parent, false)
        // The typeface is applied once when the view is created rather than on every bind.
        applyTypeface(binding.pvTvTitle)
        return SeriesSectionViewHolder(binding)
    }

    /** 确保当前区段独占整行（瀑布流布局） */
    private fun SeriesSectionViewHolder.setFullSpan() {
        val lp = rootView.layoutParams
        // This only takes effect when the parent list uses StaggeredGridLayoutManager; other
        // layout params are left alone.
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = true
        }
    }

    override fun onViewAttachedToWindow(holder: SeriesSectionViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Full span is set on attach because the parent's layout params are in place by then.
        holder.setFullSpan()
    }

    override fun onViewDetachedFromWindow(holder: SeriesSectionViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // This clears only the field; the adapter that setupAdapter assigned to the RecyclerView
        // stays attached.
        adapter = null
    }
}
