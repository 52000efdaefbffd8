/*
 * Resolves PlayerProvider by the same route path as PlayerProvider.getPlayer, but through
 * insWithNpe with a non-null return type. PlayerProviderLocator exposes it as a Java static
 * method.
 */
package app.service

import com.torbedor.read.welriria.router.api.insWithNpe

fun getPlayerProvider(): PlayerProvider = PlayerProvider::class.insWithNpe("/main/feed_module/PlayerProvider")

object PlayerProviderLocator {
    @JvmStatic
    fun getPlayerProvider(): PlayerProvider = app.service.getPlayerProvider()
}
