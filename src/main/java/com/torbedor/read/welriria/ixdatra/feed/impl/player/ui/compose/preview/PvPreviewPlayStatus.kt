/*
 * Maps a ZenraRioLocalIxdaTra item to one of three display statuses, each holding a localized
 * label, an icon and the label's opacity; fromData picks the status and callers read its fields.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.annotation.DrawableRes
import app.AppLaunchInfo
import drawables.DrawableRes2
import app.zenrario.ZenraRioLocalIxdaTra
import app.theme.StringRes2

/**
 * Labels are read from the application once, when the enum class is first initialized.
 */
enum class PvPreviewPlayStatus(val text: String, @DrawableRes val iconRes: Int?, val textAlpha: Float) {
    ONLINE(
        text = AppLaunchInfo.getApplication().getString(StringRes2.preview_status_online),
        iconRes = DrawableRes2.ic_preview_online,
        textAlpha = 1f
    ),
    NOT_RESERVED(
        text = AppLaunchInfo.getApplication().getString(StringRes2.preview_status_not_reserved),
        iconRes = DrawableRes2.ic_preview_not_reserved,
        textAlpha = 1f
    ),
    /**
     * This is the only status that dims its label, to 35% opacity.
     */
    RESERVED(
        text = AppLaunchInfo.getApplication().getString(StringRes2.preview_status_reserved),
        iconRes = DrawableRes2.ic_preview_reserved,
        textAlpha = 0.35f
    );

    companion object {
        fun fromData(data: ZenraRioLocalIxdaTra): PvPreviewPlayStatus {
            return when {
                // Order matters: an item whose remaining time is up is ONLINE even if it is also
                // reserved.
                data.isRemainingTimeUp() -> ONLINE
                data.isReserved() -> RESERVED
                else -> NOT_RESERVED
            }
        }
    }
}
