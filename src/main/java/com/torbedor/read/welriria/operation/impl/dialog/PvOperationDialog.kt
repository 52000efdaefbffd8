/*
 * Shows an operation task as a dialog fragment. The layout stays hidden until the top image loads
 * or fails, and the task comes from the fragment arguments. A ViewTrackBase attached to the root
 * adds task fields to every tracked event; exposure and click events go through it. Tapping the
 * image either routes to the task's target or, for "gear" tasks, gets a gear and starts a billing
 * purchase. That gear is prefetched on IO at creation and requested again if it is still missing,
 * and the purchase's productFlow is then collected for loading and result states. The companion
 * stores the track and cancel callback statically: show() sets them before creating the instance,
 * and onDismiss clears the track.
 */
package com.torbedor.read.welriria.operation.impl.dialog

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.AppLaunchInfo
import app.billing.pricing.BillingProvider
import app.billing.pricing.LoadingState
import app.billing.pricing.Product
import app.billing.pricing.PurchaseEventParams
import app.image2.DrawableCallback
import app.image3.loadWithPlaceholder
import app.resources.ids.ResIdsStyle
import app.resources.ids.ResIdsView
import app.theme.StringRes2
import app.ToastUtil
import app.track.ViewTrack
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.components.BaseDialogFragment
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.operation.impl.PvOperationRepo
import operation.manager.PvOperationGetGearFail
import operation.tab.OperationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

// 运营弹窗
class PvOperationDialog : BaseDialogFragment() {

    /**
     * Assigned in onCreateView; reportClick and every click and image callback read it, so none of
     * them may run before the view is created.
     */
    private lateinit var viewRoot: View

    private lateinit var topIv: ImageView
    private lateinit var playBtnTv: TextView
    private lateinit var closeIV: ImageView
    /**
     * Stays null when the arguments carry no task; then the image, exposure tracking, gear
     * prefetch and routing are all skipped, and the track callback fills empty strings and nulls.
     */
    private var taskBean: PvOperationTaskBean? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Written by the IO prefetch and by the top-image click. A failed Result gives a null
     * getOrNull, so the click requests the gear again instead of reusing the failure.
     */
    private var gearResult: Result<PvGear>? = null

    /**
     * 上报
     */
    private fun reportClick(content: String) {
        // Sends nothing when the root has no attached track; content is "关闭" for close taps and
        // "进入" for enter taps.
        viewRoot.viewTrack?.let {
            val dires = JSONObject()
            dires.putIfAbsent("content", content)
            it.trackWithFlags("click_window",dires)
        }
    }

    /**
     * 设置消失监听
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated from the application context with no parent; each `!!` lookup throws at once if
        // the layout lacks that id.
        viewRoot = LayoutInflater.from(AppLaunchInfo.application)
            .inflate(ResIdsStyle.dialogLayout, null, false).apply {
                topIv = findViewById<ImageView>(ResIdsView.topImage)!!
                playBtnTv = findViewById<TextView>(ResIdsView.playButton)!!
                playBtnTv.text = LocalizedStrings.getString2(StringRes2.playButtonText)
                // 先将根布局设置为 INVISIBLE，等待图片加载完成后再显示
                visibility = View.INVISIBLE
                closeIV = findViewById<ImageView>(ResIdsView.viewRoot)!!
            }

        // Runs for events tracked on the root and fills window name, task id, position, drama id
        // and name, chain id and element type through putIfAbsent.
        ViewTrackBase(viewRoot) { _, _, data ->
            if (data != null) {
                data.putIfAbsent("window_name", "运营弹窗")

                val taskBeanVal = taskBean
                data.putIfAbsent("peizhi_id", taskBeanVal?.taskId ?: "")
                data.putIfAbsent("position", taskBeanVal?.eventPos ?: "")
                data.putIfAbsent("duanju_id", taskBeanVal?.getCurShowPlayInfo()?.playId ?: "")
                data.putIfAbsent("duanju_name", taskBeanVal?.getCurShowPlayInfo()?.playName ?: "")
                data.putIfAbsent("chain_id", taskBeanVal?.requestId)
                data.putIfAbsent("type", taskBeanVal?.elementType)
            }

            false
        }.setParent(viewTrack)

        // API 33 and above use the typed getParcelable overload; older versions use the untyped
        // one, which infers the type from the assignment.
        taskBean = (if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable(KEY_DATA_PARAM, PvOperationTaskBean::class.java)
        } else {
            arguments?.getParcelable(KEY_DATA_PARAM)
        })
        // Both the close icon and a tap on the root count as cancel: they report "关闭", run the
        // static cancelCallback (the one from the most recent show) and dismiss.
        closeIV.setDebounceClickListener {
            reportClick("关闭")
            cancelCallback()
            dismiss()
        }
        viewRoot.setDebounceClickListener {
            reportClick("关闭")
            cancelCallback()
            dismiss()
        }

        taskBean?.let {
            // Success and failure both reveal the root, so the dialog becomes visible whichever
            // way the load ends.
            topIv.loadWithPlaceholder(it.getPicUrl(), listener = object : DrawableCallback {
                override fun onSuccess(drawable: Drawable) {
                    viewRoot.visibility = View.VISIBLE
                }

                override fun onFail(msg: String) {
                    viewRoot.visibility = View.VISIBLE
                }
            })
            // The play button is shown only for "short_play" elements.
            playBtnTv.isVisible = it.checkElementType("short_play")

            // Bound to the view lifecycle, so this report is cancelled if the view is destroyed
            // first; nothing is sent when Manager is null.
            viewLifecycleOwner.lifecycleScope.launch {
                OperationManager.Manager?.reportOperationEvent(
                    it.resType,
                    it.eventPos,
                    it.taskId,
                    it.getCurShowPlayInfo()?.playId ?: ""
                )
            }

            // Exposure event carrying the configured count and the user's count.
            viewRoot.viewTrack?.let { track ->
                val dires = JSONObject()
                dires.putIfAbsent("config_times",it.lifeTimeCount)
                dires.putIfAbsent("user_times",it.userLifeTimeCount)
                track.trackWithFlags("pop_window",dires)
            }

            // Prefetches on IO in the fragment's scope so the click can often skip the network; a
            // null gearToken is sent as an empty string.
            if (it.checkElementType("gear")) {
                lifecycleScope.launch(Dispatchers.IO) {
                    gearResult = PvOperationRepo().requestGearByToken(it.gearToken ?: "")
                }
            }
        }

        topIv.setDebounceClickListener {
            reportClick("进入")
            taskBean?.let {
                if (it.checkElementType("gear")) {
                    // lifecycleScope runs on the main dispatcher here; the coroutine ends early if
                    // the fragment is no longer attached to an activity.
                    lifecycleScope.launch {
                        val activity = activity ?: return@launch
                        // Uses the prefetched gear when it succeeded; otherwise this suspends on a
                        // fresh request and stores that result for the error report below.
                        val gear = gearResult?.getOrNull() ?: run {
                            gearResult = PvOperationRepo().requestGearByToken(it.gearToken ?: "")
                            gearResult?.getOrNull()
                        }
                        // On failure the user sees a toast, and the report carries the HTTP code
                        // from a PvHttpException, or -1 for any other error or none.
                        if (gear == null) {
                            ToastUtil.showShortStringRes(StringRes2.gearRequestFailed)
                            val error = gearResult?.exceptionOrNull()
                            PvOperationGetGearFail(
                                (error as? PvHttpException)?.code ?: -1,
                                null,
                                it.taskId,
                                it.gearToken
                            ).report()
                            return@launch
                        }

                        // Without a billing provider the tap ends silently after the gear was
                        // fetched.
                        val billingProvider = BillingProvider.getProvider() ?: return@launch
                        // Product ids, plan and benefit type come from the gear; the event params
                        // tag this purchase as "pay_operation" with the task id as pos_id.
                        billingProvider.purchaseProduct(
                            activity, Product(
                                sourceType = gear.source_type,
                                rechargeType = 36,
                                rechargeName = "Google",
                                productId = gear.product_id,
                                itemId = gear.pid,
                                schemeId = "",
                                gearToken = gear.gear_token,
                                eventParams = PurchaseEventParams("pay_operation", JSONObject().apply {
                                    putIfAbsent("pos_id", it.taskId)
                                }),
                                subBasePlanId = gear.plan_id,
                                subscriptionBenefitType = gear.benefitType,
                            )
                        )
                        // Collection suspends this coroutine for as long as the flow emits, and
                        // ends only when the flow completes or the fragment's scope is cancelled;
                        // a null flow skips it.
                        billingProvider.productFlow?.collect { result ->
                            when (result) {
                                LoadingState.Init -> Unit
                                is LoadingState.ShowLoading -> showProgress()
                                is LoadingState.HideLoading -> dismissProgress()
                                is LoadingState.Result -> {
                                    // On success the toast depends on whether subscription benefit
                                    // type 1 is active; the dialog closes and the operation timer
                                    // restarts.
                                    if (result.status.isOrderStatusPollOk) {
                                        PvLOG.logDebug(TAG, "pay success")
                                        if (result.isSubscriptionBenefitType1Active) {
                                            ToastUtil.showStringRes(StringRes2.subscribeSuccess)
                                        } else {
                                            ToastUtil.showStringRes(StringRes2.paySuccess)
                                        }
                                        dismiss()
                                        OperationManager.resetTimer("点击运营位弹窗")
                                    } else {
                                        // On failure the code and message are logged and the
                                        // display message is shown; the dialog stays open so the
                                        // user can tap again.
                                        PvLOG.logDebug(
                                            TAG, "支付失败，支付结果码：" +
                                                    "${result.status.code}, 支付信息：" +
                                                    "${result.status.msg}"
                                        )
                                        ToastUtil.showText(result.status.displayMessage)

                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Non-gear tasks open their router, then close and restart the operation
                    // timer.
                    PvRouteDispatcher.dispatch(it.getTaskOpenRouter())
                    dismiss()
                    OperationManager.resetTimer("点击运营位弹窗")
                }

            }
        }

        // Unlike the image tap, the play button never restarts the timer and dismisses even when
        // there is no task.
        playBtnTv.setDebounceClickListener {
            reportClick("进入")
            taskBean?.let {
                PvRouteDispatcher.dispatch(it.getTaskOpenRouter())
            }
            dismiss()
        }
        return viewRoot
    }

    /**
     * Forwards to the listener passed to show(), then drops the static track so later dialogs only
     * get one that show() sets again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
        viewTrack = null
    }

    companion object {
        private const val TAG = "PvOperationDialog"
        private const val KEY_DATA_PARAM = "key_param_data"
        /**
         * Static so show() can set it before the instance exists; onCreateView passes it to
         * setParent.
         */
        private var viewTrack: ViewTrack? = null
        /**
         * Defaults to a no-op; being static, it is shared by all instances and the last one set
         * wins.
         */
        private var cancelCallback: () -> Unit = {}

        fun setCancelCallback(callback: () -> Unit) {
            cancelCallback = callback
        }

        fun setViewTrack(viewTrack: ViewTrack?) {
            PvOperationDialog.viewTrack = viewTrack
        }

        fun show(
            fragmentManager: FragmentManager,
            viewTrack: ViewTrack?,
            data: PvOperationTaskBean,
            dismissListener: DialogInterface.OnDismissListener,
            cancel: () -> Unit
        ): PvOperationDialog? {
            // Returns null instead of throwing if setup or FragmentManager.show fails.
            return runCatching {
                // The static track must be set before the fragment is created, because
                // onCreateView reads it.
                PvOperationDialog.setViewTrack(viewTrack)
                PvOperationDialog().apply {
                    val bundle = Bundle()
                    bundle.putParcelable(KEY_DATA_PARAM, data)
                    arguments = bundle
                    setOnDismissListener(dismissListener)
                    setCancelCallback(cancel)
                    show(fragmentManager, TAG)
                }
            }.getOrNull()
        }
    }

}
