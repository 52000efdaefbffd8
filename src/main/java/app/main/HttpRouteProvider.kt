/*
 * Registers route /main/net/http with a provider that forwards every PvIHttp call to the
 * NetworkClient object through Kotlin interface delegation.
 */
package app.main

import com.torbedor.read.welriria.net.api.PvIHttp
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Module("main")
@Route(
    path = "/main/net/http",
)
class HttpRouteProvider : PvIProvider, PvIHttp by NetworkClient
