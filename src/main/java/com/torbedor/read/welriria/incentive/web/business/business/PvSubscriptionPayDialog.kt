/*
 * Shows a subscription retention offer as a dialog fragment built on PvRetentionPayDialogFragment.
 * onCreateView inflates the binding, and onViewCreated then styles the panels and title, fills the
 * cycle, description, discount badge and price area from payData, wires the close and pay buttons,
 * and sets up exposure tracking. The Launcher companion registers the pay-result and dismiss
 * callbacks before it shows a new instance carrying the data under "key_param_data". The price
 * branch decides whether the struck-through price view is visible, and the tracking callback later
 * reads that visibility for list_price and is_discounts.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import databinding.PvSubscriptionPayBinding
import res.ColorRes
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.AppLaunchInfo
import app.StringUtil2
import app.density.dpToPx
import app.density.gone
import app.density.isVisible
import app.density.visible
import app.grade.model.CommonPrefs
import app.libbase.SoldaTiaUtils
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.app.language.PvLanguagesUtils
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import org.json.JSONObject
import payment.gear.replacePlaceholders

class PvSubscriptionPayDialog: PvRetentionPayDialogFragment() {

    /**
     * Assigned in onCreateView, so trackClick and onCountDownTick must not run before the view is
     * created.
     */
    private lateinit var binding: PvSubscriptionPayBinding

    /**
     * Sends a "click_window" event through the root view's tracker with the given content label;
     * nothing is sent when the root has no tracker attached.
     */
    private fun trackClick(content: String) {
        (binding.root as View).viewTrack?.run {
            val trackParams = JSONObject().apply {
                putIfAbsent("content", content)
            }
            trackWithFlags("click_window", trackParams)
        }
    }

    /**
     * The base class handles the tick first, and then the same remaining time is passed to the
     * countdown view.
     */
    override fun onCountDownTick(time: Long) {
        super.onCountDownTick(time)
        binding.pvSubscriptionCountdown.updateTime(time)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PvSubscriptionPayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Outer panel uses the theme dialog colour with 12dp corners, converted to pixels for the
        // current density.
        binding.pvSubscriptionBg.background = GradientDrawable().apply {
            setColor(
                AppLaunchInfo.getContext().getColor(
                    ColorRes.dialogBackground
                )
            )
            cornerRadius = 12.dpToPx().toFloat()
            shape = GradientDrawable.RECTANGLE
        }

        // Only overrides the title and label fonts when the base class supplies a typeface;
        // otherwise the layout's fonts stay.
        typeface?.let {
            binding.pvSubscriptionTitle.typeface = it
            binding.pvSubscriptionLabel.typeface = it
        }

        binding.pvSubscriptionContentBg.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 12.dpToPx().toFloat()
            shape = GradientDrawable.RECTANGLE
        }

        binding.pvSubscriptionBtnLayout.background =  GradientDrawable().apply {
            setColor(
                AppLaunchInfo.getContext().getColor(
                    ColorRes.buttonBackground
                )
            )
            // A 24dp radius on the button gives it a pill shape when the button is about 48dp tall
            // or less.
            cornerRadius = 24.dpToPx().toFloat()
            shape = GradientDrawable.RECTANGLE
        }

        // The close click is tracked before dismiss, so the event is sent while the view is still
        // attached.
        binding.pvIvClose.setDebounceClickListener {
            trackClick("关闭")
            val dialog = this
            dialog.dismiss()
        }

        binding.pvSubscriptionBtnLayout.setDebounceClickListener {
            val dialog = this
            // With no network the click is dropped silently: no tracking and no pay call.
            if (!SoldaTiaUtils.checkNetworkAvailable()) return@setDebounceClickListener
            // A null payData makes the button do nothing. Otherwise the click is tracked, then
            // payment starts with the scheme id and gear; empty drama and episode ids or names are
            // passed as null, while the extra JSON uses empty strings for missing values.
            payData?.let { data ->
                dialog.trackClick("进入")
                dialog.viewModel.startPay(
                    dialog.requireActivity(),
                    data.schemeId,
                    data.gear,
                    PurchaseEventParams(
                        position = data.event_position ?: "",
                        extJsonParam = JSONObject().apply {
                            putIfAbsent("short_play_id", data.event_juId ?: "")
                            putIfAbsent("episode_order",data.event_episodeName ?: "")
                            putIfAbsent("peizhi_id",data.strategy.strategyId)
                            putIfAbsent("scene_type",data.event_scene.toString())
                        },
                        duanjuId = data.event_juId?.takeIf { it.isNotEmpty() },
                        duanjuName = data.event_juName?.takeIf { it.isNotEmpty() },
                        jujiId = data.event_episodeId?.takeIf { it.isNotEmpty() },
                        jujiName = data.event_episodeName?.takeIf { it.isNotEmpty() }
                    )
                )
            }
        }

        // Vertical gradient from y=0 to one line height; with CLAMP, text below the first line
        // keeps the end colour (e.g. lineHeight 60px gives a gradient over the top 60px only).
        val gradient = LinearGradient(
            0f, 0f, 0f, binding.pvSubscriptionTitle.lineHeight.toFloat(),
            intArrayOf(
                AppLaunchInfo.getContext().getColor(ColorRes.titleGradientStart),
                AppLaunchInfo.getContext().getColor(ColorRes.titleGradientEnd)
            ), null, Shader.TileMode.CLAMP
        )
        binding.pvSubscriptionTitle.paint.shader = gradient

        payData?.let {
            binding.pvSubscriptionCycle.text = it.gear.cycle_str

            // Both branches set the same text; the Spanish locale only shrinks it to 13sp.
            if (LanguageHelper.currentLocale.language == PvLanguagesUtils.PvLanguageMapping.SPANISH.getLocale().language) {
                binding.pvSubscriptionDesc.text = "${it.gear.description}\n${it.gear.sub_desc}"
                binding.pvSubscriptionDesc.textSize = 13f
            } else {
                binding.pvSubscriptionDesc.text = "${it.gear.description}\n${it.gear.sub_desc}"
            }
            // The badge needs a discount string, an offer price and userDiscount == 1; otherwise
            // it is hidden as INVISIBLE, so it still takes up layout space.
            if (StringUtil2.isNotEmpty(it.gear.discount_str) && StringUtil2.isNotEmpty(it.gear.local_price_offer) && it.gear.userDiscount == 1) {
                binding.pvSubscriptionDiscount.run {
                    visibility = View.VISIBLE
                    text = it.gear.discount_str
                }
            } else {
                binding.pvSubscriptionDiscount.visibility = View.INVISIBLE
            }

            // Branches are checked in order: without a local price, the realPriceStr fallback is
            // shown; without an offer price, the plain local price is shown; the discount style
            // applies only when both exist and showDiscountStyle() is true.
            if (it.gear.local_price.isNullOrEmpty()) {
                binding.pvSubscriptionPrice.text = it.gear.realPriceStr
                binding.pvSubUnderlinePriceTv.gone()
                binding.pvSubscriptionOfferDesc.gone()
            } else if (it.gear.local_price_offer.isNullOrEmpty()) {
                binding.pvSubscriptionPrice.text = it.gear.local_price
                binding.pvSubUnderlinePriceTv.gone()
                binding.pvSubscriptionOfferDesc.gone()
            } else if (it.gear.showDiscountStyle()) {
                binding.pvSubscriptionPrice.text = it.gear.local_price_offer

                // The strike-through spans the whole original price string, from 0 to its length.
                val discountSpan = SpannableString(it.gear.local_price).apply {
                    setSpan(
                        StrikethroughSpan(), 0, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                binding.pvSubUnderlinePriceTv.run {
                    text = discountSpan
                    visible()
                }
                binding.pvSubscriptionOfferDesc.run {
                    // Both prices are non-empty on this branch, so cycleDesc has {dis_price} and
                    // {source_price} filled in; the empty-string fallback is reached only if
                    // either is missing.
                    text = it.gear.local_price_offer.takeIf { it?.isNotEmpty() == true }?.let { dis ->
                        it.gear.local_price.takeIf { it?.isNotEmpty() == true }
                            ?.let { source ->
                                it.gear.cycleDesc.orEmpty().replacePlaceholders(
                                    "{dis_price}" to dis,
                                    "{source_price}" to source,
                                )
                            }
                    } ?: ""
                    visibility = View.VISIBLE
                }
            } else {
                binding.pvSubscriptionPrice.text = it.gear.local_price
                binding.pvSubUnderlinePriceTv.gone()
                binding.pvSubscriptionOfferDesc.gone()
            }
        }

        // The callback adds window and purchase context to each event json from this view; it
        // reads payData and the strike-through visibility when it runs, so the values reflect the
        // price branch above.
        val viewTrack = ViewTrackBase(binding.root) { _, _, json ->
            json?.let {
                it.putIfAbsent("window_name", "充值挽留弹窗")
                it.putIfAbsent("peizhi_id", payData?.strategy?.strategyId ?: "")
                it.putIfAbsent("position", payData?.event_position ?: "")
                it.putIfAbsent("duanju_id", payData?.event_juId ?: "")
                it.putIfAbsent("duanju_name", payData?.event_juName ?: "")
                it.putIfAbsent("juji_id", payData?.event_episodeId ?: "")
                it.putIfAbsent("juji_name", payData?.event_episodeName ?: "")
                it.putIfAbsent("gear_id", payData?.gear?.pid ?: "")
                // The list price is reported only when the struck-through price is shown. When
                // payData or gear is null, Kotlin's toString on null yields the text "null" here
                // and in the price, scene and platform fields.
                it.putIfAbsent(
                    "list_price",
                    if (binding.pvSubUnderlinePriceTv.isVisible()) payData?.gear?.base_price.toString() else ""
                )
                it.putIfAbsent("is_discounts", binding.pvSubUnderlinePriceTv.isVisible())
                it.putIfAbsent("price", payData?.gear?.real_price.toString())
                it.putIfAbsent("cashier_id", payData?.schemeId ?: "")
                it.putIfAbsent("scene_type", payData?.event_scene.toString())
                it.putIfAbsent("platform_name",payData?.gear?.rechargeType.toString())
                it.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
                // page and page_type are added only when set, unlike the other keys, which default
                // to empty strings.
                if (payData?.event_page != null) {
                    it.putIfAbsent("page",payData?.event_page)
                }
                if (payData?.event_pageType != null) {
                    it.putIfAbsent("page_type", payData?.event_pageType)
                }
            }
            false
        }
        // Links this tracker to the parent fragment's tracker, and the next line records the
        // "pop_window" exposure once setup is done.
        viewTrack.setParent(parentFragment?.view?.viewTrack)
        (binding.root as View).viewTrack?.trackWithFlags("pop_window", JSONObject())

    }

    companion object Launcher {

        /**
         * Callbacks are registered before the dialog instance is created, so they are in place
         * when the dialog shows.
         */
        fun show(
            fragmentManager: FragmentManager,
            data: PvRetentionPayData,
            payListener: (Boolean, PaymentInfo) -> Unit,
            dissmissListener: ((Boolean, Long) -> Unit)?,
        ) {
            // Any exception while registering or showing is caught by runCatching and discarded,
            // so the caller gets no signal that the dialog was not shown.
            runCatching {
                // A result that arrives with a null payment is dropped and never reaches
                // payListener.
                setPayResultCallback { success, payment -> if (payment != null) payListener(success, payment) }
                setDismissCallback(dissmissListener)
                PvSubscriptionPayDialog().apply {
                    arguments = Bundle().apply {
                        putParcelable("key_param_data", data)
                    }
                    // Shown under the fixed tag "Retention_Subscription" in the given fragment
                    // manager.
                    show(fragmentManager, "Retention_Subscription")
                }
            }
        }

    }

}
