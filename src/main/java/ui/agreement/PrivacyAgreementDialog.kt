/*
 * Shows a consent overlay with three checkboxes by adding an inflated layout to the activity's
 * content view, instead of opening a dialog window. show() attaches the view, wires the click
 * listeners and fills the labels. Each toggle goes through a per-box setter that updates state,
 * icons and the agree button's alpha. Agree needs only terms and privacy, then runs the callback
 * and removes the view, while disagree finishes the activity. The listener must be set before
 * show(), since show() may invoke it at once.
 */
package ui.agreement

import account.MineCfgProviderAccess

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import app.ToastUtil
import app.theme.ColorRes
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.unlock.stat.StringResources

import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags

import com.torbedor.read.welriria.web.api.PvIWebProvider

import org.json.JSONObject

import databinding.DialogAgreementBinding

class PrivacyAgreementDialog(
    private val activity: Activity,
) : Trackable {
    /**
     * Inflated once at construction with no parent; show() adds its root to the screen.
     */
    private val binding = DialogAgreementBinding.inflate(LayoutInflater.from(activity))

    /**
     * Runs when Agree passes its check, or straight away when there is no content view.
     */
    private var agreeCallback: (() -> Unit)? = null

    /**
     * All start false, so isRequiredChecked stays false until the user ticks both terms and
     * privacy.
     */
    private var termsChecked = false
    private var privacyChecked = false
    private var personalizedChecked = false

    fun setOnAgreeListener(listener: (() -> Unit)?) {
        agreeCallback = listener
    }

    /**
     * 显示弹窗
     */
    fun show() {
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
        // Without a content frame the consent step is skipped and the callback runs directly.
        if (decorView == null) {
            // Nothing to show: proceed
            agreeCallback?.invoke()
            return
        }
        decorView.addView(binding.root)

        // Toggles all three boxes: if all are checked it clears them, otherwise it sets them. For
        // example, with terms and privacy checked and personalized not, newState is true and only
        // personalized changes, because the setters return early on no change.
        binding.pvLlCheckAll.setOnClickListener {
            val newState = !isAllChecked()
            refreshAllChecks(newState)
        }

        binding.pvTvCheckAll.setOnClickListener {
            val newState = !isAllChecked()
            refreshAllChecks(newState)
        }

        binding.pvLlTerms.setOnClickListener {
            setTermsChecked(!termsChecked)
        }

        binding.pvLlPrivacy.setOnClickListener {
            setPrivacyChecked(!privacyChecked)
        }

        binding.pvLlPersonalized.setOnClickListener {
            setPersonalizedChecked(!personalizedChecked)
        }

        // Opens the agreement pages with titles from the mine-config provider; a null provider or
        // title does nothing.
        binding.pvTvUserAgreement.setOnClickListener {
            createWebWindow(MineCfgProviderAccess.getMineCfgProviderOrNull()?.getCardSubtitle())
        }
        binding.pvTvPrivacyPolicy.setOnClickListener {
            createWebWindow(MineCfgProviderAccess.getMineCfgProviderOrNull()?.getEntryTitle())
        }

        // Records the refusal, then finishes the activity without removing the overlay.
        binding.pvBtnDisagree.setOnClickListener {
            trackDisagree()
            activity.finish()
        }

        // The required check runs here again because the button is only dimmed, never disabled.
        // Tracking and the callback run before the view is removed.
        binding.pvBtnAgree.setOnClickListener {
            if (!isRequiredChecked()) {
                val msg = StringResources.getStringFromInt(StringRes2.agreement_required_tip)
                ToastUtil.showString(msg)
                return@setOnClickListener
            }
            trackAgree()
            agreeCallback?.invoke()
            dismiss()
        }

        // Terms and privacy get the required prefix, and personalized gets the optional one.
        val privacy = StringResources.getStringFromInt(StringRes2.agreement_label_required)
        val personalized = StringResources.getStringFromInt(StringRes2.agreement_label_optional)
        val personalInfo = StringResources.getStringFromInt(StringRes2.agreement_terms_text)
        val privacyIntrdouction = StringResources.getStringFromInt(StringRes2.agreement_privacy_text)
        val instruate = StringResources.getStringFromInt(StringRes2.agreement_personalized_text)

        val mainTextColor = activity.getColor(ColorRes.main_text_color)

        binding.pvTvTerms.setText(buildColoredText(privacy, personalInfo, mainTextColor))
        binding.pvTvPrivacy.setText(buildColoredText(privacy, privacyIntrdouction, mainTextColor))
        // Color 0 skips the span, so the personalized prefix keeps the default text color.
        binding.pvTvPersonalized.setText(buildColoredText(personalized, instruate, 0))

        trackShow()
    }

    /**
     * Sends pop_window with no attributes of its own.
     */
    private fun trackShow() {
        trackWithFlags("pop_window", JSONObject())
    }

    /**
     * The content value tells the agree click apart from the disagree click under the same event
     * name.
     */
    private fun trackAgree() {
        trackWithFlags(
            "click_window",
            JSONObject().apply { putIfAbsent("content", "同意") }
        )
    }

    private fun trackDisagree() {
        trackWithFlags(
            "click_window",
            JSONObject().apply { putIfAbsent("content", "不同意") }
        )
    }

    /**
     * Does nothing when the root has no parent, for example when it was never attached.
     */
    fun dismiss() {
        val parent = binding.root.parent
        if (parent is ViewGroup) parent.removeView(binding.root)
    }

    private fun refreshAllChecks(checked: Boolean) {
        setTermsChecked(checked)
        setPrivacyChecked(checked)
        setPersonalizedChecked(checked)
    }

    /**
     * Returns early when the state is unchanged. Otherwise it updates this box's icon, recomputes
     * the check-all icon and refreshes the agree button.
     */
    private fun setTermsChecked(checked: Boolean) {
        if (termsChecked == checked) return
        termsChecked = checked
        setCheckIcon(binding.pvIvCheckTerms, checked)
        setCheckIcon(binding.pvIvCheckAll, isAllChecked())
        updateAgreeEnabled()
    }

    private fun setPrivacyChecked(checked: Boolean) {
        if (privacyChecked == checked) return
        privacyChecked = checked
        setCheckIcon(binding.pvIvCheckPrivacy, checked)
        setCheckIcon(binding.pvIvCheckAll, isAllChecked())
        updateAgreeEnabled()
    }

    /**
     * No updateAgreeEnabled call here, because personalized does not count toward the required
     * check.
     */
    private fun setPersonalizedChecked(checked: Boolean) {
        if (personalizedChecked == checked) return
        personalizedChecked = checked
        setCheckIcon(binding.pvIvCheckPersonalized, checked)
        setCheckIcon(binding.pvIvCheckAll, isAllChecked())
    }

    private fun setCheckIcon(view: ImageView, checked: Boolean) {
        view.setImageResource(if (checked) DrawableRes2.ic_check_selected else DrawableRes2.ic_check_unselected)
    }

    private fun isRequiredChecked(): Boolean = termsChecked && privacyChecked

    private fun isAllChecked(): Boolean = termsChecked && privacyChecked && personalizedChecked

    /**
     * Only a visual cue; the agree click listener repeats the check itself.
     */
    private fun updateAgreeEnabled() {
        binding.pvBtnAgree.alpha = if (isRequiredChecked()) 1.0f else 0.35f
    }

    /**
     * 打开协议网页
     */
    private fun createWebWindow(title:String?) {
        if (title == null) return
        val provider = PvIWebProvider.get()
        provider?.createWeb(title,activity = activity)
    }

    /**
     * The span covers the prefix plus " :". For example, a prefix "Required" (8 chars) gives
     * "Required : text" and a span over 0..10, which colors "Required :" and leaves the space and
     * the suffix uncolored.
     */
    private fun buildColoredText(prefix: String, suffix: String, color: Int): CharSequence {
        val fullText = "$prefix : $suffix"
        val spannable = SpannableStringBuilder(fullText)
        if (color != 0) {
            spannable.setSpan(
                ForegroundColorSpan(color),
                0,
                prefix.length + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    override fun onTrackEvent(
        trackable: Trackable,
        event: String,
        attrs: JSONObject?
    ): Boolean {
        // putIfAbsent leaves values the caller already set, and null attrs are left untouched.
        attrs?.putIfAbsent("page", "开屏")
        attrs?.putIfAbsent("page_type", "开屏")
        attrs?.putIfAbsent("window_name", "隐私弹窗")
        return true
    }
}
