/*
 * Serializable collection data carried by PvVideoModel.collectionInfo; every field has a default
 * (playCompleteStatus starts at -1), so @JvmOverloads gives Java constructors taking any leading
 * run of arguments.
 */
package com.torbedor.read.welriria.app.vod.scene.data.model

import java.io.Serializable

data class PvCollectionInfo @JvmOverloads constructor(
    var playName: String = "",
    val playId: String = "",
    var currentCount: Int = 0,
    var collectionType: Int = 0,
    var cover: String = "",
    var order: Int = 0,
    var playCollect: PvCollect? = null,
    var playCompleteStatus: Int = -1,
    var collectStatus: Int = 0,
    var recordNumber: String? = ""
) : Serializable
