/*
 * Registers a routed provider under the main module whose only state is a reference to the
 * SharedResourceHolder singleton.
 */
package app.main

import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Module("main")
@Route(path = "/main/main_module/PvHostSharedResourceProvider")
class MainSharedResourceProvider : PvIProvider {
    private val sharedResource = SharedResourceHolder
}
