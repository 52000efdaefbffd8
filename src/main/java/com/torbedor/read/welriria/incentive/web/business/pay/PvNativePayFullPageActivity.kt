/*
 * Full-screen cashier screen. It sets up a dark, transparent-status-bar window, then picks one of
 * three fragments from the intent extras and places it in android.R.id.content under a fixed tag.
 * Before adding anything it looks up that tag, and if a fragment with it already exists, as after
 * recreation, it shows that one instead of adding a second. Every branch ends after a single
 * transaction.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import android.graphics.Color
import android.os.Bundle
import android.view.Window
import app.cashier.mock.CashierView
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.router.annotation.Route

/**
 * 原生全屏收银台
 */
@Route(path = "/main/incentive_web/native_pay_act")
class PvNativePayFullPageActivity : PvActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this@PvNativePayFullPageActivity)
            .transparentStatusBar()
            .navigationBarColorInt(Color.parseColor("#0F0F0F"))
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .fitsSystemWindows(false)
            .init()
        window.decorView.setBackgroundColor(Color.parseColor("#0F0F0F"))
        val extras = intent?.extras
        val fromPosition = extras?.getString("payFrom")
        // The VIP branch is taken when isVipBenefits is true or payFrom is "vip_page", unless
        // payFrom is one of the three excluded entries. Example: isVipBenefits true with payFrom
        // "mine_vip_logo" skips to the cashier fragment below.
        if ((extras?.getBoolean("isVipBenefits", false) ?: false || fromPosition == "vip_page") &&
            fromPosition != "mine_vip_card" && fromPosition != "mine_vip_logo" && fromPosition != "home_vip_logo"
        ) {
            if (fromPosition == "mine_vip_card") {
                val fragment = supportFragmentManager.findFragmentByTag("/main/incentive_web/PvNativePayFragment")
                if (fragment != null) {
                    supportFragmentManager.beginTransaction().show(fragment).commit()
                    return
                } else {
                    supportFragmentManager.beginTransaction()
                        .replace(
                            android.R.id.content,
                            PvNativePayFragment.newInstance(extras),
                            "/main/incentive_web/PvNativePayFragment"
                        )
                        .commit()
                    return
                }
            }

            // VIP benefits cashier, reused by tag when it is already present.
            val fragment = supportFragmentManager.findFragmentByTag("PvVipBenefitsPayFragment")
            if (fragment != null) {
                supportFragmentManager.beginTransaction().show(fragment).commit()
                return
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(
                        android.R.id.content,
                        PvVipBenefitsPayFragment.newInstance(extras),
                        "PvVipBenefitsPayFragment"
                    )
                    .commit()
                return
            }
        }

        // All remaining cases use the generic cashier fragment. Missing extras are replaced with
        // an empty Bundle so createFullFragment always receives one.
        val fragment = supportFragmentManager.findFragmentByTag("PayRouteComposeFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, CashierView.createFullFragment(extras ?: Bundle()), "PayRouteComposeFragment")
            .commit()
    }
}
