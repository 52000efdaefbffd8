/*
 * Registers route /main/mine_module/PvMineCfgProvider and forwards each account.MineCfgProvider
 * method to the PvMIneCfgProviderImp object, returning its values unchanged. Loading, the card
 * texts and icon, card visibility, the unread count and the login and VIP flows are all handled by
 * the delegate. This class keeps no state of its own.
 */
package app.main

import androidx.lifecycle.LiveData
import com.torbedor.read.welriria.app.shortvideo.provider.PvMIneCfgProviderImp
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Module("main")
@Route(
    path = "/main/mine_module/PvMineCfgProvider",
)
class MineCfgRouteProvider : account.MineCfgProvider {

    private val delegate = PvMIneCfgProviderImp

    override suspend fun load() {
        delegate.load()
    }

    override fun getEntryTitle(): String = delegate.getEntryTitle()

    override fun getCardTitle(): String = delegate.getCardTitle()

    override fun observeLoginEnabled(): kotlinx.coroutines.flow.Flow<Boolean> = delegate.observeLoginEnabled()

    override fun getCardIcon(): String = delegate.getCardIcon()

    override fun setCardVisible(value: Boolean) {
        delegate.setCardVisible(value)
    }

    /**
     * Hands out the delegate's LiveData, so observers see its updates directly.
     */
    override fun getUnreadCount(): LiveData<Int> = delegate.getUnreadCount()

    override fun reset() {
        delegate.reset()
    }

    override fun observeVipEnabled(): kotlinx.coroutines.flow.Flow<Boolean> = delegate.observeVipEnabled()

    override fun getCardSubtitle(): String = delegate.getCardSubtitle()

    override fun getButtonText(): String = delegate.getButtonText()
}
