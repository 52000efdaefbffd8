/*
 * Abstract RecyclerView delegate for short-video episode pages. Each row is a PvLifecycleBinder
 * that hosts a video card block plus subclass blocks inside a FrameLayout. Creation builds the
 * binder and its view. Binding injects the item and its mediaSource and sets state flags, and the
 * attach, detach and recycle callbacks update those flags so blocks can react to each phase. Binds
 * with payloads either re-inject only the media source or hand the payloads to the blocks through
 * state.
 */
package app.episode.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseAdapterDelegate
import app.callback2.LifecycleCallbacks
import app.InstallSourceUtil
import app.player.cover.ShortVideoPageView
import app.player.ui.VideoCardHolder
import app.track.ViewTrackBase
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.view.PvLifecycleBinder

/**
 * 短剧集适配器
 *
 * 每个 ViewHolder 对应一个短剧集项，所有块由同一个块管理器承载
 */
abstract class PvLordeRexAdapter(
    val options: PvOptions
) : BaseAdapterDelegate<LordeRexEpisodeVodUI, PvLordeRexAdapter.BlockViewHolder>() {

    /**
     * 短剧集 ViewHolder
     *
     * @property blockManager 块布局管理器
     */
    class BlockViewHolder(
        val blockManager: PvLifecycleBinder
    ) : RecyclerView.ViewHolder(blockManager.getView()!!) {
        /**
         * Lets tracking events raised from itemView be reported against the item last bound; it is
         * null until the first bind, so such events are dropped before then.
         */
        private var item: LordeRexEpisodeVodUI? = null


        init {
            // 初始化视图跟踪
            ViewTrackBase(itemView, onJsonEvent = { _, _, json ->
                item?.reportUnlock(json)
                // 继续传递事件（不拦截）
                false
            })
        }

        fun setItem(item: LordeRexEpisodeVodUI?) {
            this.item = item
        }
    }

    /**
     * 创建块实例
     */
    private fun createBlockView(context: Context): PvLifecycleBinder {
        // Order matters here. The video card is added before setupBlocks, so subclass blocks come
        // after it. getOrCreateView(root) runs last, so the getView()!! in BlockViewHolder's
        // constructor finds a view.
        val root = FrameLayout(context)

        // 创建块管理器
        val holderBlock = PvLifecycleBinder(options.fragment)

        // 注入上下文到块管理器
        holderBlock.bindContext(context)

        // 添加视频卡片块
        holderBlock.addBlock(VideoCardHolder(root, options.playerDisplayMode))

        // 设置子类特定的块
        setupBlocks(holderBlock)

        // 设置布局参数
        root.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.MATCH_PARENT
        )
        // 初始化块管理器
        holderBlock.getOrCreateView(root)
        return holderBlock
    }

    /**
     * 创建 ViewHolder
     *
     * @param context 上下文
     * @param parent 父视图组（RecyclerView）
     * @return 新创建的 ViewHolder
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): BlockViewHolder {
        return BlockViewHolder(createBlockView(context))
    }

    /**
     * 绑定 ViewHolder
     *
     * - 设置短剧集项数据
     * - 注入短剧集数据和媒体源到块管理器
     *
     * @param holder ViewHolder 实例
     * @param item 短剧集项
     */
    override fun onBindViewHolder(holder: BlockViewHolder, item: LordeRexEpisodeVodUI) {
        holder.setItem(item)
        val blockManager = holder.blockManager
        // 注入短剧集数据
        blockManager.inject(item)

        // 注入媒体源
        blockManager.inject(item.mediaSource)

        // 标记绑定状态
        blockManager.putState("view_holder_bind", true)

        // The adapter position is put only when InstallSourceUtil.sourceResolved is true;
        // otherwise no adapterPosition state is written on this bind.
        InstallSourceUtil.sourceResolved.takeIf { it }?.let {
            // 注入适配器位置
            blockManager.putState("adapterPosition", holder.getBindingAdapterPosition())
        }
    }

    /**
     * 处理带 payloads 的绑定，payloads 为空时全量绑定
     *
     * @param holder
     * @param item
     * @param payloads
     */
    override fun onPartialBind(
        holder: BlockViewHolder,
        item: LordeRexEpisodeVodUI,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            // payloads为空，走全量绑
            super.onPartialBind(holder, item, payloads)
        } else {
            // payloads不为空，局部更新
            if (payloads.contains("updateUrl")) {
                // Only "updateUrl" is looked for by value. If it is present, just the media source
                // is re-injected and the list's other payloads are not delivered. Any list without
                // it re-injects the item and passes the whole list as view_holder_bind_payloads.
                val blockManager = holder.blockManager
                blockManager.inject(item.mediaSource)
            } else {
                // 子视图会根据key处理payloads
                holder.blockManager.inject(item)
                holder.blockManager.putState("view_holder_bind_payloads", payloads)
            }
        }
    }

    /**
     * 视图附加到窗口时调用
     */
    override fun onViewAttachedToWindow(holder: BlockViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 标记窗口附加状态
        holder.blockManager.putState("is_attach_from_window", true)
    }

    /**
     * 视图从窗口分离时调用
     */
    override fun onViewDetachedFromWindow(holder: BlockViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // 标记窗口分离状态
        holder.blockManager.putState("is_attach_from_window", false)
    }

    /**
     * 视图被回收时调用
     */
    override fun onViewRecycled(holder: BlockViewHolder) {
        // Resets view_holder_bind to false, pairing with the true set in onBindViewHolder.
        super.onViewRecycled(holder)
        // 标记解绑状态
        holder.blockManager.putState("view_holder_bind", false)
    }

    /**
     * 子类实现：设置块布局
     *
     * 在此方法中添加子类特定的视图块
     *
     * @param holderBlock 块管理器
     */
    abstract fun setupBlocks(holderBlock: PvLifecycleBinder)

    /**
     * 短剧集适配器配置选项
     */
    data class PvOptions(
        val fragment: PvFragmentBase,
        val pageView: ShortVideoPageView,
        val playerDisplayMode: Int,
        val lordeRexViewScope: (LifecycleCallbacks) -> Unit,
    )
}
