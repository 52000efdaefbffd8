/*
 * Exposes the account through the router as the "/main/account/account/" route of module "main",
 * forwarding every property and call to PvAccount unchanged. Because it implements both the
 * provider and account interfaces, a caller that obtains it by route can use it directly as an
 * account. Suspend members stay suspending, so callers still need a coroutine for them.
 */
package app.account2

import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.app.shortvideo.provider.account.PvAccount
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider
import app.alvefen.AlveFenListener
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

@Module("main")
@Route(path = "/main/account/account/")
class AccountProvider : PvIProvider, PvIAccount {
    /**
     * PvAccount is referenced as an object, not constructed, so every provider instance reads and
     * changes the same account state.
     */
    private val account = PvAccount

    override fun addLoginListener(listener: AlveFenListener) {
        account.addLoginListener(listener)
    }

    override val nickname: String
        get() = account.nickname

    override val name: String
        get() = account.name

    override val status: PvIAccount.PvAccountStatus
        get() = account.status

    /**
     * Suspends until PvAccount finishes clearing.
     */
    override suspend fun clearAccount() {
        account.clearAccount()
    }

    override fun updateFromJson(json: JSONObject) {
        account.updateFromJson(json)
    }

    override fun resetAccount(destroy: Boolean) {
        account.resetAccount(destroy)
    }

    override fun isVisitor(): Boolean {
        return account.isVisitor()
    }

    override fun removeLoginListener(listener: AlveFenListener) {
        account.removeLoginListener(listener)
    }

    override val sessionToken: String
        get() = account.sessionToken

    override val userId: String
        get() = account.userId

    /**
     * Suspends for as long as PvAccount takes to verify the login.
     */
    override suspend fun verifyLogin(): Boolean {
        return account.verifyLogin()
    }

    override fun login(params: MutableMap<String, String>) {
        account.login(params)
    }

    override fun logout() {
        account.logout()
    }

    override fun observeSession(): Flow<String> {
        return account.observeSession()
    }
}
