/*
 * Reports whether the login-bind prompt may show, answering false when no LoginBindProvider is
 * registered.
 */
package mine

import account.LoginBindProvider
import com.torbedor.read.welriria.app.shortvideo.init.AppInitBase

class LoginBindStatusChecker : AppInitBase{
    override fun canShowLoginBind(): Boolean {
        return LoginBindProvider.provider?.canShowLoginBind()?:false
    }
}
