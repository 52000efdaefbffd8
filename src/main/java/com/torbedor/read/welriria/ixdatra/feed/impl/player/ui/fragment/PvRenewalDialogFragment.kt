/*
 * Shows a full-screen renewal prompt with up to five recommendation covers, a close button and a
 * subscribe button whose label is priced asynchronously. The data and callbacks live in companion
 * fields that show() sets before the fragment is created, so every instance reads shared state
 * rather than its own arguments. Each show() increments a generation counter, and each instance
 * captures that value when it is constructed. In onDestroy, only the instance created by the most
 * recent show() clears the shared fields. Both click handlers report a tracking event built from
 * the current shared item and recommendation before they act.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import binding.PvPlayViewHolder
import android.widget.ImageView
import app.identity2.Identifiable
import image.ImageRequestBuilder
import image.fetch
import app.incentive.PayProviderRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.libbase.SoldaTiaUtils
import org.json.JSONObject
import app.billing.pricing.ProductIdHelper
import app.theme.ColorRes
import theme.DrawableRes
import theme.StringRes
import app.ToastUtil
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.SubscriptionRecommend

/**
 * 会员续订挽留弹窗：展示推荐封面与订阅按钮文案，支持点击关闭与订阅操作，并上报埋点。
 */
class PvRenewalDialogFragment : DialogFragment() {
    /**
     * These fields outlive any single instance, so a fragment recreated after a configuration
     * change still finds the values from the last show().
     */
    companion object {
        /** 外部传入的视频数据（用于埋点） */
        private var vodItem: Identifiable? = null

        /** 视图埋点对象（Exposure/Click） */
        private var viewTrack: ViewTrack? = null

        /** 续订推荐数据（用于按钮、文案、封面渲染） */
        private var renewalData: SubscriptionRecommend? = null

        /** 点击订阅按钮时触发的动作 */
        private var subscribeAction: () -> Unit = {}

        /** 点击关闭按钮时触发的动作 */
        private var cancelAction: () -> Unit = {}

        /** 每次 show 调用递增，用于识别最近一次显示的弹窗 */
        private var generation = 0

        /**
         * 使用指定的数据与动作显示弹窗
         * @param manager FragmentManager 管理器
         * @param viewTrack 埋点对象
         * @param data 续订推荐数据
         * @param vodItem 视频相关数据（用于埋点参数）
         * @param subscription 点击订阅的动作
         * @param cancel 点击关闭的动作
         */
        fun show(
            manager: FragmentManager,
            viewTrack: ViewTrack?,
            data: SubscriptionRecommend,
            vodItem: Identifiable?,
            subscription: () -> Unit,
            cancel: () -> Unit
        ): PvRenewalDialogFragment {
            setVodItem(vodItem)
            setViewTrack(viewTrack)
            setRenewalData(data)
            setSubscribeAction(subscription)
            setCancelAction(cancel)
            // The counter is incremented after the setters and before construction, so the new
            // instance captures the new value. For example, the first show() makes it 1 and a
            // second makes it 2, so the first dialog, if destroyed later, sees 1 ≠ 2 and leaves
            // the fields alone.
            generation++
            return PvRenewalDialogFragment().also { dialog ->
                dialog.show(manager, "renewal_dialog_fragment")
            }
        }

        /**
         * 关闭当前显示的续订弹窗
         * @param manager FragmentManager 管理器
         */
        fun dismissDialog(manager: FragmentManager) {
            (manager.findFragmentByTag("renewal_dialog_fragment") as? PvRenewalDialogFragment)?.dismiss()
        }

        /**
         * 判断续订弹窗是否正在显示
         * @param manager FragmentManager 管理器
         * @return 是否正在显示
         */
        fun isShowing(manager: FragmentManager): Boolean =
            (manager.findFragmentByTag("renewal_dialog_fragment") as? PvRenewalDialogFragment)?.isAdded == true

        // 设置数据方法
        fun setVodItem(value: Identifiable?) {
            vodItem = value
        }

        /**
         * These setters only replace shared values. A dialog that already exists keeps its
         * rendered covers, but its later tracking and click callbacks read whatever is stored at
         * that moment.
         */
        fun setViewTrack(value: ViewTrack?) {
            viewTrack = value
        }

        fun setRenewalData(value: SubscriptionRecommend?) {
            renewalData = value
        }

        fun setSubscribeAction(value: () -> Unit) {
            subscribeAction = value
        }

        fun setCancelAction(value: () -> Unit) {
            cancelAction = value
        }

        /**
         * Both the loading state and a failed load show the same empty-picture drawable.
         */
        private fun applyImageOptions(builder: ImageRequestBuilder) {
            builder.placeholder(DrawableRes.PICTURE_EMPTY) // 占位图
            builder.error(DrawableRes.PICTURE_EMPTY)       // 错误图
        }

        private fun onCloseClick(instance: PvRenewalDialogFragment, it: View) {
            viewTrack?.apply {
                // Tracking runs before dismiss() so the parameters are built while the shared
                // fields are still populated. The cancel callback is invoked after the dismissal
                // is requested.
                trackWithFlags("click_window", instance.buildTrackParams().apply {
                    putIfAbsent("content", "关闭")
                })
            }
            instance.dismiss()
            cancelAction.invoke()
        }

        /**
         * 点击订阅按钮的事件处理。
         * 负责埋点并依据网络可用性决定是否触发订阅动作。
         */
        private fun onSubscribeClick(instance: PvRenewalDialogFragment, it: View) {
            viewTrack?.apply {
                trackWithFlags("click_window", instance.buildTrackParams().apply {
                    // The reported content is whatever the button shows at click time. That is the
                    // priced label once the price coroutine has finished, otherwise the layout's
                    // own text.
                    putIfAbsent("content", instance.viewBinding.subscribeButton.text.toString())
                })
            }
            // If the fragment has no context or the network is unavailable, a toast is shown and
            // the method returns. The dialog stays open and subscribeAction is not invoked.
            if (instance.context?.let {
                    SoldaTiaUtils.isNetworkAvailable(it)
                } != true) {
                ToastUtil.showStringRes(StringRes.NETWORK_NOT_CONNECTED)
                return
            }
            subscribeAction.invoke()
        }
    }

    /** 创建时的 show 序号 */
    private val createdGeneration = generation

    /** 封面视图集合 */
    private lateinit var coverViews: List<ImageView>

    /** UI 视图绑定 */
    private lateinit var viewBinding: PvPlayViewHolder

    /**
     * 加载并渲染封面图片到指定视图。
     * @param view 圆角图片视图
     * @param url 图片地址
     */
    private fun loadCover(view: ImageView, url: String) {
        view.fetch(url) { applyImageOptions(this) }
    }

    /**
     * 构建埋点参数 JSON。
     * @return 包含窗口信息、会员类型与短剧维度的埋点对象
     */
    private fun buildTrackParams(): JSONObject {
        // For any other item type the cast yields null, so the series and episode lookups below
        // all evaluate to null.
        val item = vodItem as? LordeRexEpisodeVodUI
        return JSONObject().apply {
            putIfAbsent("window_name", "会员续订挽留弹窗")
            putIfAbsent("subscribe_vip_type", renewalData?.recommendGear?.cycle)
            putIfAbsent("duanju_id", item?.lordeRex?.seriesId)
            putIfAbsent("duanju_name", item?.lordeRex?.seriesName)
            putIfAbsent("juji_id", item?.episode?.episodeId)
            putIfAbsent("juji_name", item?.episode?.order)
            putIfAbsent("subscribe_vip_type_gear_id", renewalData?.recommendGear?.pid)
        }
    }

    /**
     * 创建弹窗视图：绑定 UI 与封面集合。
     * @param inflater Layout inflater
     * @param container 父容器
     * @param savedInstanceState 保存的实例状态
     * @return 返回视图
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This inflates with the fragment's own layoutInflater and no parent, and the root becomes
        // the dialog's content view.
        viewBinding = PvPlayViewHolder.inflate(layoutInflater)
        coverViews = listOf(
            viewBinding.cover1,
            viewBinding.cover2,
            viewBinding.cover3,
            viewBinding.cover4,
            viewBinding.cover5,
        )
        return viewBinding.root
    }

    /**
     * 渲染完成后的初始化：加载封面与按钮文案、注册交互与价格异步刷新。
     * @param view 已创建的根视图
     * @param savedInstanceState 保存的实例状态
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recommendation i is loaded into cover view i, and a null coverUrl is passed to fetch as
        // an empty string.
        renewalData?.recommendList?.forEachIndexed { index, item ->
            loadCover(coverViews[index], item.coverUrl.orEmpty())
        }

        viewBinding.closeButton.setOnClickListener { onCloseClick(this, it) }
        viewBinding.subscribeButton.setOnClickListener { onSubscribeClick(this, it) }
        // Without a recommended gear, no listener-independent pricing runs, and the button keeps
        // its layout text.
        renewalData?.recommendGear?.let { gear ->
            val fallback =
                gear.formatPrice()
            // The product and plan ids are read once here, and a null id becomes an empty string
            // in the lookup key.
            val productId = gear.productId.orEmpty()
            val planId = gear.planId.orEmpty()
            // lifecycleScope cancels this job when the fragment is destroyed, so a slow
            // fetchPayParams cannot write to a dead view.
            lifecycleScope.launch {
                val display = PayProviderRouter.payProvider?.let { provider ->
                    val map = provider.fetchPayParams()
                    val key = ProductIdHelper.buildProductId(
                        1060,
                        productId,
                        planId
                    )
                    // The gear's own formatted price is used when there is no provider, when the
                    // returned map is null, or when it has no entry for the key.
                    map?.get(key) ?: fallback
                } ?: fallback
                withContext(Dispatchers.Main) {
                    // The label is the price followed by the cycle string, so a display of "9.99"
                    // with a cycleStr of "month" becomes "9.99/month".
                    viewBinding.subscribeButton.text = "$display/${gear.cycleStr}"
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shared state is kept through a rotation so the recreated dialog can re-render. It is
        // also kept when a newer show() has already replaced it.
        if (activity?.isChangingConfigurations != true && createdGeneration == generation) {
            vodItem = null
            viewTrack = null
            renewalData = null
            subscribeAction = {}
            cancelAction = {}
        }
    }

    override fun onResume() {
        super.onResume()
        // This fires on every resume, so a dialog that returns from the background reports another
        // pop_window event.
        viewTrack?.trackWithFlags("pop_window", buildTrackParams())
    }

    override fun onStart() {
        super.onStart()
        // Touches on the scrim outside the content do not dismiss the dialog, so the close button
        // drives the cancel path.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            // The window fills the screen, and the scrim colour is drawn as its background behind
            // the centred content.
            setLayout(MATCH_PARENT, MATCH_PARENT)
            setBackgroundDrawable(
                ColorDrawable(context.getColor(ColorRes.scrimColor))
            )
            setGravity(Gravity.CENTER)
        }
    }
}
