/*
 * Registers the mine module's routes: two provider classes, one login activity and four fragments,
 * two of which are dialog fragments. Each key is first registered with the class object. It is
 * then registered through addPath with the fully qualified class name, under the same string.
 * Every key here begins with /main/mine_module.
 */
package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.mine.PvMineProvider
import com.torbedor.read.welriria.mine.ui.activity.login.PvLoginActivity
import com.torbedor.read.welriria.mine.ui.dialog.PvBindEmailDialogFragment
import com.torbedor.read.welriria.mine.ui.dialog.PvLoginDialogFragment
import com.torbedor.read.welriria.mine.ui.fragment.language.PvLanguageFragment
import com.torbedor.read.welriria.mine.ui.fragment.mine.PvMineFragment
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import mine.LoginBindRouteProvider

class PvXXRouterMapping_mine_module : PvIBinder {
    override fun map() {
        // This key is bound to LoginBindRouteProvider from the mine package. The import decides
        // which class is meant.
        PvRouter.getInstance()
            .addProvider(
                "/main/mine_module/loginBindProvider",
                LoginBindRouteProvider::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/loginBindProvider",
                LoginBindRouteProvider::class.java.name
            )
        PvRouter.getInstance()
            .addProvider(
                "/main/mine_module/PvMineProvider",
                PvMineProvider::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/PvMineProvider",
                PvMineProvider::class.java.name
            )
        // PvLoginActivity is the only activity in this file and the only entry registered through
        // add rather than addFragment or addProvider. Its key, page_login, is also the only one
        // with a page_ prefix.
        PvRouter.getInstance()
            .add(
                "/main/mine_module/page_login",
                PvLoginActivity::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/page_login",
                PvLoginActivity::class.java.name
            )
        // The two dialog fragments are registered through addFragment, the same as the plain
        // fragments. The registration call itself makes no distinction between dialogs and full
        // pages.
        PvRouter.getInstance()
            .addFragment(
                "/main/mine_module/loginFragment",
                PvLoginDialogFragment::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/loginFragment",
                PvLoginDialogFragment::class.java.name
            )
        PvRouter.getInstance()
            .addFragment(
                "/main/mine_module/bindEmailFragment",
                PvBindEmailDialogFragment::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/bindEmailFragment",
                PvBindEmailDialogFragment::class.java.name
            )
        PvRouter.getInstance()
            .addFragment(
                "/main/mine_module/languageFragment",
                PvLanguageFragment::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/languageFragment",
                PvLanguageFragment::class.java.name
            )
        // As with every pair here, the two key strings must match exactly. A typo would leave the
        // class and its name under different keys.
        PvRouter.getInstance()
            .addFragment(
                "/main/mine_module/PvMineFragment",
                PvMineFragment::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/mine_module/PvMineFragment",
                PvMineFragment::class.java.name
            )
    }
}
