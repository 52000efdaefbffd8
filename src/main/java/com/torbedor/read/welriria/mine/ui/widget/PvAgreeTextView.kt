/*
 * Turns two phrases inside the view's own text into tappable links that open agreement pages. The
 * constructor first lets XML attributes override the default link texts and color. It then calls
 * applyAgreementLinks once, on the text the view was inflated with. A tap goes through
 * openAgreement and openAgreementWeb, which take a URL from the config provider and hand it to the
 * web provider found through the router. Text set later is never scanned again, so it gets no
 * links.
 */
package com.torbedor.read.welriria.mine.ui.widget

import mineresource.StyleableAttrs
import android.text.method.LinkMovementMethod
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import app.cache.key.BlockRunner
import app.unlock.stat.LocalizedStrings
import account.MineCfgProviderAccess
import com.torbedor.read.welriria.mine.constant.PvAgreementType
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.web.api.PvIWebProvider
import composeui.Colors
import composeui.StringIds

@StabilityInferred(parameters = 0)
class PvAgreeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    
    /**
     * Each link text must appear word for word in the view's text, and only its first occurrence
     * becomes a link.
     */
    private var firstLinkText = LocalizedStrings.getString(StringIds.userAgreement)
    private var secondLinkText = LocalizedStrings.getString(StringIds.privacyPolicy)
    private var linkColor = context.getColor(Colors.agreementLink)

    /**
     * An attribute missing from XML leaves the default above in place, and the typed array is
     * recycled even when a read throws.
     */
    init {
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.styleable, 0, 0)
            try {
                linkColor = ta.getColor(StyleableAttrs.linkColor, context.getColor(Colors.agreementLink))
                ta.getString(StyleableAttrs.firstLinkText)?.let { firstLinkText = it }
                ta.getString(StyleableAttrs.secondLinkText)?.let { secondLinkText = it }
            } finally {
                ta.recycle()
            }
        }

        applyAgreementLinks(this)
    }

    private fun applyAgreementLinks(tv: TextView) {
        // During construction this is the text the superclass constructor took from the layout
        // attributes.
        val s: CharSequence? = text
        // Any failure (e.g. a link text missing from the text) leaves the text without links
        runCatching {
            // Example: for "Read User Agreement and Privacy Policy" with first link text "User
            // Agreement", firstStart is 5 and the span covers 5 up to 19.
            val firstStart = s!!.indexOf(firstLinkText)
            val secondStart = s.indexOf(secondLinkText)
            val builder = SpannableStringBuilder(s)

            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openAgreement(PvAgreementType.USER_AGREEMENT)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The super call applies the default link styling first, so the color and
                    // background set after it take precedence.
                    super.updateDrawState(ds)
                    ds.color = linkColor
                    ds.bgColor = Color.TRANSPARENT
                }
            }, firstStart, firstStart + firstLinkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openAgreement(PvAgreementType.PRIVACY_AGREEMENT)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = linkColor
                    ds.bgColor = Color.TRANSPARENT
                }
            }, secondStart, secondStart + secondLinkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tv.setText(builder, TextView.BufferType.SPANNABLE)
            // Without LinkMovementMethod the spans are drawn, but taps never reach onClick.
            tv.movementMethod = LinkMovementMethod.getInstance()
            tv.linksClickable = true
        }
    }

    private fun openAgreement(type: PvAgreementType) {
        BlockRunner.runUnlessBlocked {
            openAgreementWeb(type)
        }
    }

    private fun openAgreementWeb(type: PvAgreementType) {
        // If there is no config provider, or the router's object is not a PvIWebProvider, the tap
        // does nothing.
        val cfg = MineCfgProviderAccess.getMineCfgProviderOrNull() ?: return
        val provider = PvRouter.getInstance().getProvider("/main/common_web/provider/")
        val webProvider = provider as? PvIWebProvider ?: return
        // The privacy type maps to getEntryTitle, and every other type, user agreement included,
        // maps to getCardSubtitle.
        val url = if (type == PvAgreementType.PRIVACY_AGREEMENT) cfg.getEntryTitle() else cfg.getCardSubtitle()
        webProvider.openUrl(url, null, true)
    }
}
