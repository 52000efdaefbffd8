/*
 * Emits the current playback position from each progress update into the model's playerMap.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.bytedance.playerkit.player.event.InfoProgressUpdate

private suspend fun reportProgress(model: PvLordeRexPlayerViewModel, update: InfoProgressUpdate): Unit = model.playerMap.emit(update.currentPosition)
