package account

import com.torbedor.read.welriria.router.api.insWithNpe

/**
 * Same path as MineProvider.provider; the non-null cast throws on null.
 */
fun getMineProvider(): MineProvider {
    return insWithNpe(MineProvider::class, "/main/mine_module/PvMineProvider") as MineProvider
}
