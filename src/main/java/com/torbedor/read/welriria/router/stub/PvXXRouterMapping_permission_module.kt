/*
 * Registers PermissionManagerHelper as the only provider, under the key permission_manager_helper.
 * It is registered by class through addProvider and by fully qualified name through addPath, with
 * the same key string in both calls.
 */
package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import permission.PermissionManagerHelper

class PvXXRouterMapping_permission_module : PvIBinder {
    override fun map() {
        PvRouter.getInstance()
            .addProvider(
                "/main/permission_module/permission_manager_helper",
                PermissionManagerHelper::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/permission_module/permission_manager_helper",
                PermissionManagerHelper::class.java.name
            )
    }
}
