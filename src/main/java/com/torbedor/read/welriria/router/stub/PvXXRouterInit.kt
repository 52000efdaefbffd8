/*
 * Fills PvRouter with every module's routes by calling each mapping class's map in turn, so
 * lookups by these paths rely on init having run first.
 */
package com.torbedor.read.welriria.router.stub

class PvXXRouterInit {

    companion object {
        @JvmStatic
        fun init() {
            // Each throwaway mapping object registers its provider, activity or fragment classes,
            // each paired with a path-to-class-name entry.
            PvXXRouterMapping_main().map()
            PvXXRouterMapping_net().map()
            PvXXRouterMapping_image().map()
            PvXXRouterMapping_apm().map()
            PvXXRouterMapping_incentive_web().map()
            PvXXRouterMapping_feed_module().map()
            PvXXRouterMapping_main_module().map()
            PvXXRouterMapping_mine_module().map()
            PvXXRouterMapping_permission_module().map()
            PvXXRouterMapping_app_settings().map()
            PvXXRouterMapping_http_dns().map()
            PvXXRouterMapping_module_app_gradle().map()
            PvXXRouterMapping_billing_module().map()
            PvXXRouterMapping_module_push().map()
            PvXXRouterMapping_common_ad().map()
            PvXXRouterMapping_module_operation().map()
            PvXXRouterMapping_app_center_module().map()
            PvXXRouterMapping_ab_test_module().map()
            PvXXRouterMapping_androidx_custom_tab().map()
            PvXXRouterMapping_download_module().map()
        }
    }
}
