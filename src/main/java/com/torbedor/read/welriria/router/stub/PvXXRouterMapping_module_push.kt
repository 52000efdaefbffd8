/*
 * Registers PushProvider under the key push_provider. It is registered once as a class through
 * addProvider and once by its fully qualified name through addPath, with the same key string in
 * both calls.
 */
package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import push3.PushProvider

class PvXXRouterMapping_module_push : PvIBinder {
    override fun map() {
        PvRouter.getInstance()
            .addProvider(
                "/main/module_push/push_provider",
                PushProvider::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/module_push/push_provider",
                PushProvider::class.java.name
            )
    }
}
