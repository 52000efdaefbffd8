/*
 * Registers a main_module router entry for the shared-resource path; it only holds a reference to
 * SharedResourceImpl and adds no members.
 */
package app.main.provider

import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Module("main_module")
@Route(path = "/main/main_module/PvPluginSharedResourceProvider")
class SharedResourceRoute : PvIProvider {
    private val sharedResourceImpl = SharedResourceImpl
}
