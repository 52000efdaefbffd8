/*
 * Hosts an H5 page in a fragment that pads itself for the system bars, keeps page input above the
 * on-screen keyboard and sends payment results back to the page. onViewCreated attaches a
 * PvPayJavascriptAction to the web view and gives it a PaymentCallback. Both success and failure
 * go through forwardPaymentResult to handlePaymentResult. For the two recharge types checked
 * there, it waits 100 ms on the main thread and then answers the bridge's pay handler with a JSON
 * JsResponse. payJsAction is the state that links the bridge to that reply, and while it or its
 * handler is null no reply is sent.
 */
package com.torbedor.read.welriria.mine.ui.fragment

import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.gyf.immersionbar.ImmersionBar
import jsaction.CashierRetentionRule
import app.ads.PaymentCallback
import jsresult.JsResponse
import app.billing.pricing.PaymentInfo
import app.theme.ColorRes
import app.DimensionUtil
import app.ScreenUtil
import ids.ResourceIds
import app.MainThreadHandler
import com.torbedor.read.welriria.incentive.web.business.pay.PvPayJavascriptAction
import com.torbedor.read.welriria.web.ui.PvH5Fragment

class PvFeedBackFragment : PvH5Fragment() {
    /**
     * Stays null until onViewCreated finds a web view; sendPayCallback reads its payHandler to
     * answer the page.
     */
    private var payJsAction: PvPayJavascriptAction? = null

    companion object {
        @JvmStatic
        fun forwardPaymentResult(
            fragment: PvFeedBackFragment,
            paymentInfo: PaymentInfo,
            isSuccess: Boolean,
            errorCode: Int,
            errorMsg: String,
        ) {
            fragment.handlePaymentResult(paymentInfo, isSuccess, errorCode, errorMsg)
        }

        /**
         * Replies only when the bridge holds a pay handler: success sends code 0 with empty
         * strings, failure sends code -1 with errorMsg as the message.
         */
        private fun sendPayCallback(isSuccess: Boolean, fragment: PvFeedBackFragment, errorMsg: String) {
            if (isSuccess) {
                if (fragment.payJsAction?.payHandler != null) {
                    fragment.payJsAction?.payHandler!!.respond(JsResponse(0, "", "").toJson())
                }
            } else {
                if (fragment.payJsAction?.payHandler != null) {
                    fragment.payJsAction?.payHandler!!.respond(JsResponse(-1, "", errorMsg).toJson())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the inherited loaded flag before any view is created for this instance.
        isLoaded = false
    }

    private fun handlePaymentResult(
        paymentInfo: PaymentInfo,
        isSuccess: Boolean,
        errorCode: Int,
        errorMsg: String
    ) {
        // No reply is attempted once the web view is null.
        if (webView == null) return
        // Only payments that satisfy isRechargeType36 or isRechargeType45 get a reply from this
        // fragment, and it is posted 100 ms later on the main thread.
        if (paymentInfo.isRechargeType36() || paymentInfo.isRechargeType45()) {
            MainThreadHandler.postDelayed(100L) {
                sendPayCallback(isSuccess, this@PvFeedBackFragment, errorMsg)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        root?.let {
            context?.let { context ->
                it.setBackgroundColor(context.getColor(ColorRes.backgroundColor))
            }
            // Top padding becomes the status bar height and bottom padding the navigation bar
            // height, while left and right padding are kept, so the page does not sit under the
            // system bars.
            val statusBarHeight = DimensionUtil.getStatusBarHeight()
            val bottomHeight = ImmersionBar.getNavigationBarHeight(this@PvFeedBackFragment)
            root.setPadding(
                root.paddingLeft,
                statusBarHeight,
                root.paddingRight,
                bottomHeight
        )

        }
        // The IME handling needs API 30, because setupImeInsets calls
        // Window.setDecorFitsSystemWindows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            root?.let { setupImeInsets(it) }
        }
        return root
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun setupImeInsets(root: View) {
        // Holds the y of the most recent ACTION_UP on the web view and is shared with the insets
        // listener below; the touch listener returns false, so the web view still handles every
        // touch.
        var touchDown = 0f
        webView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                touchDown = event.y
            }
            false
        }
        // With the decor no longer fitting system windows, the root receives the IME insets
        // itself, and the listener below turns them into padding.
        requireActivity().window.setDecorFitsSystemWindows(false)

        // Keeps the input above the keyboard; scrolls down when the last touch was in the lower half
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val container = root.findViewById<View>(ResourceIds.containerId)
            if (imeHeight > 0) {
                container?.setPadding(0, 0, 0, imeHeight)
                // Example: with a screen height of 2000 and a last release at y 1200, 1200 > 1000,
                // so the page scrolls to y 2000 to show its lower part above the keyboard; a
                // release at y 600 leaves the scroll as it is.
                if (touchDown > ScreenUtil.getScreenHeight(context) / 2) {
                    webView?.scrollTo(0, ScreenUtil.getScreenHeight(context))
                }
            } else {
                // When the keyboard is hidden, the bottom padding goes back to 0.
                container?.setPadding(0, 0, 0, 0)
            }
            // Returns the insets unchanged after acting on them.
            insets
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView.isScrollContainer = true
        context?.let {
            val backgroundColor = it.getColor(ColorRes.backgroundColor)
            webView.setBackgroundColor(backgroundColor)
        }

        if (webView != null) {
            // The bridge is created and registered only when a web view exists, so page script can
            // call it; its callbacks are set right after.
            payJsAction = PvPayJavascriptAction(this@PvFeedBackFragment, webView).apply {
                webView.addJavascriptInterface(this, "")
            }
            setupPayCallbacks()
        }
    }

    private fun setupPayCallbacks() {
        // Passes an empty CashierRetentionRule, so the interface's own default members apply.
        payJsAction?.setLoginCallback(object : CashierRetentionRule {
        })
        payJsAction?.setH5PayCallback(object : PaymentCallback {
            override fun onPaymentSuccess(paymentInfo: PaymentInfo) {
                forwardPaymentResult(this@PvFeedBackFragment, paymentInfo, true, 0, "")
            }

            override fun onPaymentFailed(paymentInfo: PaymentInfo, code: Int, mag: String?) {
                // A null message becomes an empty string, so the failure reply always carries a
                // string.
                forwardPaymentResult(this@PvFeedBackFragment, paymentInfo, false, code, mag ?: "")
            }
        })
    }
}
