/*
 * Shows the settings screen by placing one PvSettingsFragment over the window content, or by
 * reusing one already held under the "PvSettingsFragment" tag; the companion object is empty.
 */
package com.torbedor.read.welriria.mine.ui.activity

import android.os.Bundle
import android.view.Window
import androidx.fragment.app.Fragment
import com.torbedor.read.welriria.mine.base.PvMineBaseActivity
import com.torbedor.read.welriria.mine.ui.fragment.settings.PvSettingsFragment

class PvSettingActivity : PvMineBaseActivity() {

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState)

        val existFragment: Fragment? = supportFragmentManager.findFragmentByTag("PvSettingsFragment")

        if (existFragment != null) {
            supportFragmentManager.beginTransaction()
                .show(existFragment)
                .commit()
        } else {
            val fragment = PvSettingsFragment()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, "PvSettingsFragment")
                .commit()
        }
    }
}
