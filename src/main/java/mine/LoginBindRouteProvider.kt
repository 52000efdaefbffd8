/*
 * Exposes the login-bind dialog operations under a router path in mine_module, forwarding each
 * LoginBindProvider call with its arguments unchanged to PvInnerLoginBindProvider. No state is
 * kept here; display, status and finish handling live in the delegate, so any call order it needs
 * applies through this class too.
 */
package mine

import account.LoginBindProvider
import app.account.LoginSource
import app.track.ParentTrack
import app.track.ViewTrack
import androidx.fragment.app.FragmentManager
import com.torbedor.read.welriria.mine.PvInnerLoginBindProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Route(path = "/main/mine_module/loginBindProvider")
@Module("mine_module")
class LoginBindRouteProvider : LoginBindProvider {
    /**
     * The delegate is a Kotlin object, so every instance of this class shares one delegate and its
     * state.
     */
    private val provider: PvInnerLoginBindProvider = PvInnerLoginBindProvider
    override fun showLoginBindDialog(
        fragmentManager: FragmentManager,
        loginBindPos: LoginSource,
        viewTrack: ViewTrack?,
        onFinishListener: (() -> Unit)?
    ): Boolean {
        return provider.showLoginBindDialog(fragmentManager, loginBindPos, viewTrack, onFinishListener)
    }

    override fun canShowLoginBind(): Boolean {
        return provider.canShowLoginBind()
    }

    override fun showLoginBindDialogIfNeed(
        fragmentManager: FragmentManager,
        showType: LoginSource,
        viewTrack: ParentTrack?,
        couldShow: Boolean,
        onFinishListener: (() -> Unit)?
    ): Boolean {
        // couldShow is only passed along; whether it blocks the dialog is decided by the delegate.
        return provider.showLoginBindDialogIfNeed(
            fragmentManager,
            showType,
            viewTrack,
            couldShow,
            onFinishListener
        )
    }

    override fun getLoginBindStatus(): Int {
        return provider.getLoginBindStatus()
    }

    override fun isLoginBindShowing(): Boolean {
        return provider.isLoginBindShowing()
    }

    override fun dismissLoginBindDialog() {
        provider.dismissLoginBindDialog()
    }

    override fun onLoginBindFinished() {
        provider.onLoginBindFinished()
    }
}
