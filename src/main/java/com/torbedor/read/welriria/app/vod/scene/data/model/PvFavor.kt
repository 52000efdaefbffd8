/*
 * Serializable favor state: nullable status flag and a count starting at zero.
 */
package com.torbedor.read.welriria.app.vod.scene.data.model

import java.io.Serializable

data class PvFavor @JvmOverloads constructor(
    var status: Boolean? = false,
    var count: Int = 0
) : Serializable
