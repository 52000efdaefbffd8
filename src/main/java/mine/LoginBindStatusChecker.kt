package mine

import account.LoginBindProvider
import com.torbedor.read.welriria.business.base.AppInitBase

class LoginBindStatusChecker : AppInitBase{
    override fun canShowLoginBind(): Boolean {
        // Falls back to false when no LoginBindProvider instance is available.
        return LoginBindProvider.getInstance()?.canShowLoginBind()?:false
    }
}
