/*
 * Registers a single provider, AppGradeRouter, under the key app_grade_manager. It is registered
 * first as a class through addProvider and then by its fully qualified name through addPath, using
 * the same key both times.
 */
package com.torbedor.read.welriria.router.stub

import app.grade.AppGradeRouter
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

class PvXXRouterMapping_module_app_gradle : PvIBinder {
    override fun map() {
        PvRouter.getInstance()
            .addProvider(
                "/main/module_app_gradle/app_grade_manager",
                AppGradeRouter::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/module_app_gradle/app_grade_manager",
                AppGradeRouter::class.java.name
            )
    }
}
