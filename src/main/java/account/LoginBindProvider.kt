/*
 * Declares a router-resolved service for showing, querying and dismissing a login-bind dialog.
 * Callers reach it through the companion's provider property, which can be null, so each call site
 * must handle a missing implementation.
 */
package account

import androidx.fragment.app.FragmentManager
import app.account.LoginSource
import app.track.ParentTrack
import app.track.ViewTrack
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

interface LoginBindProvider : PvIProvider {

    fun showLoginBindDialog(
        fragmentManager: FragmentManager,
        loginBindPos: LoginSource,
        viewTrack: ViewTrack?,
        onFinishListener: (() -> Unit)?
    ): Boolean

    /**
     * Unlike showLoginBindDialog, this takes a ParentTrack and a couldShow flag, both with
     * defaults, so callers can pass just the fragment manager and source.
     */
    fun showLoginBindDialogIfNeed(
        fragmentManager: FragmentManager,
        showType: LoginSource,
        viewTrack: ParentTrack? = null,
        couldShow: Boolean = true,
        onFinishListener: (() -> Unit)? = null
    ): Boolean


    fun isLoginBindShowing(): Boolean
    fun dismissLoginBindDialog()
    fun onLoginBindFinished()
    fun canShowLoginBind():Boolean
    fun getLoginBindStatus(): Int
    companion object LoginBindProviderHolder {

        /**
         * Looks up the LoginBindProvider implementation from the router on every access.
         *
         * @return The current instance of LoginBindProvider, or null if not available.
         */
        val provider: LoginBindProvider?
            get() = insOrNull(LoginBindProvider::class, "/main/mine_module/loginBindProvider") as LoginBindProvider?
    }

}
