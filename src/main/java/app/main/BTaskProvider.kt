/*
 * Registers route /main/main/PvIBTaskProvider in module main, holding the BTaskImpl object as its
 * only field.
 */
package app.main

import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Module("main")
@Route(
    path = "/main/main/PvIBTaskProvider",
)
class BTaskProvider : PvIProvider {

    private val impl = BTaskImpl
}
