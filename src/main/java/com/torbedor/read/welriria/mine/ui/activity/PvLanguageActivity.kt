/*
 * Shows the language screen by placing one PvLanguageFragment, tagged with a route-like string,
 * over the window content, or by reusing a fragment the fragment manager already holds under that
 * tag.
 */
package com.torbedor.read.welriria.mine.ui.activity

import android.os.Bundle
import android.view.Window
import androidx.fragment.app.Fragment
import com.torbedor.read.welriria.mine.base.PvMineBaseActivity
import com.torbedor.read.welriria.mine.ui.fragment.language.PvLanguageFragment

class PvLanguageActivity : PvMineBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores its fragments, so looking up the tag
        // first keeps a second copy from being added.
        val existFragment: Fragment? = supportFragmentManager.findFragmentByTag("/main/mine_module/languageFragment")

        if (existFragment != null) {
            supportFragmentManager.beginTransaction()
                .show(existFragment)
                .commit()
        } else {
            val fragment = PvLanguageFragment()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, "/main/mine_module/languageFragment")
                .commit()
        }
    }
}
