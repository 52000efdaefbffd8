/*
 * Fetches MineProvider from the router by the same path as MineProviderHolder, but through
 * insWithNpe.
 */
package account

import com.torbedor.read.welriria.router.api.insWithNpe

fun getMineProvider(): MineProvider {
    return MineProvider::class.insWithNpe("/main/mine_module/PvMineProvider") as MineProvider
}

object MineProviderAccess {
    fun getMineProvider(): MineProvider = account.getMineProvider()
}
