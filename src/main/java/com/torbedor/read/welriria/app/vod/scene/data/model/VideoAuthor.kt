/*
 * An empty type that PvVideoModel accepts as an author but never stores.
 */
package com.torbedor.read.welriria.app.vod.scene.data.model

class VideoAuthor
