package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.zenrario.ZenraRioLocalSection
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * Bound reference to the fragment's preview exposure handler.
 */
private fun previewExposeReference(receiver: PvHomeContentFragment): (Int, Int, ZenraRioLocalSection, ZenraRioLocalIxdaTra) -> Unit = receiver::handlePreviewExpose
