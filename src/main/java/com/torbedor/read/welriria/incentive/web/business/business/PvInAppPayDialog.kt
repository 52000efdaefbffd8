/*
 * Shows a recharge retention dialog for one gear taken from payData, which the base dialog
 * supplies along with typeface, viewModel and countdown ticks. onCreateView inflates the binding.
 * onViewCreated then fills the coin, bonus, ratio, struck-through source bonus and price views and
 * wires the close and pay buttons. The pay button passes the scheme, the gear and a
 * PurchaseEventParams built from the same data to viewModel.startPay. Tracking attaches a
 * ViewTrackBase to the root, and its fillWindowParams callback adds the dialog's shared fields to
 * the "pop_window" exposure and to each "click_window" report.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import app.grade.model.CommonPrefs
import app.libbase.SoldaTiaUtils
import app.track.Trackable
import app.track.ViewTrackBase
import app.track.trackWithFlags
import app.track.viewTrack
import app.track.putIfAbsent
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import databinding.PvInAppPayBinding
import org.json.JSONObject

class PvInAppPayDialog : PvRetentionPayDialogFragment() {

    /**
     * Assigned in onCreateView, so fillWindowParams, onCountDownTick and reportClick throw if they
     * read it before the view is inflated.
     */
    private lateinit var viewBinding: PvInAppPayBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = PvInAppPayBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.pvIvClose.setDebounceClickListener {
            reportClick("关闭")
            dismiss()
        }
        typeface?.let {
            viewBinding.title.typeface = it
        }

        viewBinding.pvInappBtnPay.setDebounceClickListener {
            // Without a network the click is ignored silently: nothing is reported and no payment
            // starts.
            if (!SoldaTiaUtils.checkNetworkAvailable()) return@setDebounceClickListener

            // A null payData also ignores the click, and reportClick runs only after both checks
            // pass, so click reports count only taps that reach startPay.
            val data = payData ?: return@setDebounceClickListener
            reportClick("进入")
            viewModel.startPay(
                requireActivity(), data.schemeId, data.gear, PurchaseEventParams(
                    data.event_position ?: "",
                    JSONObject().apply {
                        // Missing values become empty strings inside the JSON, while the trailing
                        // arguments turn empty values into null instead.
                        putIfAbsent("short_play_id", data.event_juId ?: "")
                        putIfAbsent("episode_order", data.event_episodeName ?: "")
                        putIfAbsent("peizhi_id", data.strategy.strategyId)
                        putIfAbsent("scene_type", data.event_scene.toString())
                    },
                    data.event_juId?.takeIf { it.isNotEmpty() },
                    data.event_juName?.takeIf { it.isNotEmpty() },
                    data.event_episodeId?.takeIf { it.isNotEmpty() },
                    data.event_episodeName?.takeIf { it.isNotEmpty() }
                )
            )
        }

        payData?.let { data ->
            viewBinding.apply {
                coinsNum.setNumber(data.gear.coin_amount.toString())
                bonusNum.setNumber(data.gear.bonus_amount.toString())
                // INVISIBLE keeps the view's space, so the layout does not shift when there is no
                // ratio.
                if (data.gear.ratio_str.isNullOrEmpty()) {
                    ratioContainer.visibility = View.INVISIBLE
                } else {
                    ratioContainer.visibility = View.VISIBLE
                    ratioText.text = "+" + data.gear.ratio_str
                }
                // A source_bonus of 500 shows "500" with a strikethrough spanning characters 0 to
                // 3, while 0 or a negative value hides the view.
                if (data.gear.source_bonus > 0) {
                    sourceBonus.visibility = View.VISIBLE
                    sourceBonus.text = SpannableString(data.gear.source_bonus.toString()).apply {
                        setSpan(StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else  {
                    sourceBonus.visibility = View.INVISIBLE
                }
                // local_price takes precedence, and getRealPriceStr is used only when local_price
                // is null or empty.
                if (!data.gear.local_price.isNullOrEmpty()) {
                    pvInappBtnPay.text = data.gear.local_price
                } else {
                    pvInappBtnPay.text = data.gear.getRealPriceStr()
                }
            }
        }

        // Registers fillWindowParams for this root and links it under the parent fragment's
        // tracker when one exists. The exposure fires after the views are filled, so coins_num and
        // bonus_num carry the shown values.
        ViewTrackBase(viewBinding.root, ::fillWindowParams)
            .setParent(parentFragment?.view?.viewTrack)
        (viewBinding.root as View).viewTrack?.trackWithFlags("pop_window", JSONObject())

    }

    // Adds the dialog's common parameters to every event reported from its view tree.
    private fun fillWindowParams(
        trackable: Trackable,
        trackName: String,
        data: JSONObject?
    ): Boolean {
        // putIfAbsent leaves fields the event already set unchanged, and a null data object gets
        // nothing added.
        data?.apply {
            putIfAbsent("window_name", "充值挽留弹窗")
            val data = payData
            putIfAbsent("peizhi_id", data?.strategy?.strategyId ?: "")
            putIfAbsent("position", data?.event_position ?: "")
            putIfAbsent("duanju_id", data?.event_juId ?: "")
            putIfAbsent("duanju_name", data?.event_juName ?: "")
            putIfAbsent("juji_id", data?.event_episodeId ?: "")
            putIfAbsent("juji_name", data?.event_episodeName ?: "")
            putIfAbsent("gear_id", data?.gear?.pid ?: "")
            // These are read back from the views rather than from the gear, so they match what
            // setNumber displayed.
            putIfAbsent("coins_num", viewBinding.coinsNum.getNumber() ?: "")
            putIfAbsent("bonus_num", viewBinding.bonusNum.getNumber() ?: "")
            putIfAbsent("price", data?.gear?.real_price.toString() )
            putIfAbsent("cashier_id", data?.schemeId ?: "")
            putIfAbsent("scene_type", data?.event_scene.toString())
            putIfAbsent("platform_name", data?.gear?.rechargeType.toString())
            putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")

            // Page fields are added only when non-null, unlike the fields above, which default to
            // "".
            data?.event_page?.let {
                putIfAbsent("page", it)
            }
            data?.event_pageType?.let {
                putIfAbsent("page_type", it)
            }

        }
        // Always returns false, and how the tracker uses the result is up to ViewTrackBase.
        return false
    }

    override fun onCountDownTick(time: Long) {
        super.onCountDownTick(time)
        // Each tick goes through the base handling first and then updates the on-screen countdown.
        viewBinding.countDownView.updateTime(time)
    }

    /**
     * Sends "click_window" with a content label, and the close and pay buttons pass different
     * labels.
     */
    private fun reportClick(content: String) {
        (viewBinding.root as View).viewTrack?.trackWithFlags("click_window", JSONObject().apply {
            putIfAbsent("content", content)
        })
    }

    companion object {

        fun show(
            fragmentManager: FragmentManager,
            data: PvRetentionPayData,
            payListener: (Boolean, PaymentInfo) -> Unit,
            dissmissListener: ((Boolean, Long) -> Unit)?
        ) {
            // runCatching swallows any exception from registering or showing, so the caller gets
            // no sign that the dialog failed to appear.
            runCatching {
                // Callbacks are set before the dialog exists, and results with a null payment are
                // dropped, so payListener only receives a non-null PaymentInfo.
                setPayResultCallback { success, payment -> if (payment != null) payListener(success, payment) }
                setDismissCallback(dissmissListener)

                PvInAppPayDialog().apply {
                    arguments = Bundle().apply {
                        putParcelable("key_param_data", data)
                    }
                }.show(fragmentManager, "Retention_InApp")
            }
        }
    }
}
