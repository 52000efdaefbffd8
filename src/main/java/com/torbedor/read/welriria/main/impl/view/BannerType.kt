/*
 * Defines the closed set of bottom banner kinds, each tagged with a private type name.
 */
package com.torbedor.read.welriria.main.impl.view

sealed class BannerType(private val typeName: String, ) {

    data object PvContinuePlay : BannerType("continue_play", )
    data object Notification : BannerType("notification", )

}
