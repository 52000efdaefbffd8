/*
 * Hosts a web feedback page. On creation it styles the system bars and reads a URL from the
 * optional mine config provider. If a URL is found, it shows it in a PvFeedBackFragment that fills
 * the content area; otherwise the activity closes at once.
 */
package com.torbedor.read.welriria.mine.ui.activity

import account.MineCfgProviderAccess
import android.graphics.Color
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvEvaActivity
import com.torbedor.read.welriria.mine.ui.fragment.PvFeedBackFragment

class PvFeedBackActivity : PvEvaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configure the system bars for this screen
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar().navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false).init()

        val mineCfgProvider = MineCfgProviderAccess.getMineCfgProviderOrNull()
        val feedBackUrl = mineCfgProvider?.getCardIcon()
        // A missing provider and a null getCardIcon value both land here, and finishing then
        // returning stops before any fragment is built.
        if(feedBackUrl == null) {
            finish()
            return
        }

        val fragment = PvFeedBackFragment().apply {
            arguments = Bundle().apply {
                putString("url", feedBackUrl)
                putBoolean("enable_update_title_from_webview",true)
                putBoolean("showHeader",true)
            }
        }
        supportFragmentManager.beginTransaction().apply {
            replace(android.R.id.content, fragment)
            commit()
        }
    }
}
