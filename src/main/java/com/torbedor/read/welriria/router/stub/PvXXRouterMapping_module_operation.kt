/*
 * Registers two routes for the operation module: the OperationManagerFacade provider and the
 * PvSplashOperationFragment fragment. Each gets a class-object call that matches its kind,
 * addProvider or addFragment. That call is followed by an addPath call that carries the class's
 * fully qualified name under the same key. Both key literals must stay identical within each pair.
 */
package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.operation.impl.PvSplashOperationFragment
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import operation.manager.OperationManagerFacade

class PvXXRouterMapping_module_operation : PvIBinder {
    override fun map() {
        PvRouter.getInstance()
            .addProvider(
                "/main/module_operation/operation_manager",
                OperationManagerFacade::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/module_operation/operation_manager",
                OperationManagerFacade::class.java.name
            )
        PvRouter.getInstance()
            .addFragment(
                "/main/module_operation/splash_operation_fragment",
                PvSplashOperationFragment::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/module_operation/splash_operation_fragment",
                PvSplashOperationFragment::class.java.name
            )
    }
}
