/*
 * Renders one row of the download list: an edit-mode checkbox, a cover, a text column and a
 * trailing status icon. The task's status and progress flows are collected as Compose state, so
 * the row recomposes whenever either one emits. The status picks the bottom-left label, the bar
 * color and the trailing icon. The bottom-right label combines downloaded and total byte counts
 * through formatSize.
 */
package app.download.model

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.InstallSourceUtil
import app.common.CommonDrawables
import app.theme.AppTypography
import app.theme.DrawableRes
import app.theme.StringRes
import app.theme.ThemeColors
import ui.clickableDefault
import app.ui.EvaImageCover as imageCover
import app.unlock.stat.StringResources
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask

@Composable
internal fun DownloadingItem(uiState: DownloadItem, isEditMode: Boolean = false, onClick: () -> Unit) {
    // collectAsState with no initial value is only defined for StateFlow, so the first frame
    // already shows the task's current status rather than a placeholder.
    val status      by uiState.task.statusFlow().collectAsState()
    val progressInfo by uiState.task.progressFlow().collectAsState()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clickableDefault(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (isEditMode) {
            Icon(painter = painterResource(if (uiState.isChecked) CommonDrawables.CHECKED else CommonDrawables.UNCHECKED), contentDescription = null, tint = Color.Unspecified)
        }
        imageCover(
            uiState.info.cover,
            cornerRadius = 4.dp,
            modifier = Modifier.size(72.dp, 96.dp),
        )
        // weight(1f) gives this column all the width left after the cover and the trailing icon,
        // so long titles ellipsize instead of pushing the icon out.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Shows the raw status name and error code
            if (InstallSourceUtil.sourceResolved) {
                Text(
                    "${status.name}(${uiState.task.errorCode})",
                    color = ThemeColors.current.textColor, style = AppTypography.current.labelStyle
                )
            }
            Text(
                uiState.info.name ?: "",
                color = ThemeColors.current.titleColor, style = AppTypography.current.titleStyle,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(StringRes.ITEM_COUNT, uiState.task.status),
                color = ThemeColors.current.textColor, style = AppTypography.current.bodyStyle
            )
            Spacer(Modifier.height(6.dp))
            // progress is on a 0 to 100 scale while the bar takes a fraction, so 45 becomes 0.45;
            // running and completed tasks get the highlight at 55% alpha, every other status the
            // idle color.
            CustomProgressIndicator(
                progress = { progressInfo.progress / 100f },
                modifier = Modifier.fillMaxWidth().height(2.dp).clip(RoundedCornerShape(1.dp)),
                progressColor = if (status == PvIDownloadTask.PvStatus.RUNNING || status == PvIDownloadTask.PvStatus.COMPLETED) ThemeColors.current.progressColor.copy(alpha = 0.55f) else ThemeColors.current.idleColor,
                backgroundColor = ThemeColors.current.trackColor
            )
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                //左下角状态
                val displayText = when (status) {
                    PvIDownloadTask.PvStatus.PvINIT,
                    PvIDownloadTask.PvStatus.SUSPENDING -> stringResource(StringRes.STATUS_PAUSED)
                    PvIDownloadTask.PvStatus.SUSPENDED -> stringResource(StringRes.STATUS_PAUSED)
                    PvIDownloadTask.PvStatus.WAITING -> stringResource(StringRes.STATUS_WAITING)
                    PvIDownloadTask.PvStatus.CANCELING -> ""
                    // Completed tasks still show a speed, e.g. downloadSpeed 1536 gives 1.50KB/s.
                    PvIDownloadTask.PvStatus.RUNNING,
                    PvIDownloadTask.PvStatus.COMPLETED -> formatSize(progressInfo.downloadSpeed) + "/s"
                    // Only these two error codes get the network message; any other code falls
                    // back to the generic one.
                    PvIDownloadTask.PvStatus.ERROR -> when (uiState.task.errorCode) {
                        -9948, -9947 -> StringResources.getStringFromInt(StringRes.ERROR_NETWORK)
                        else -> StringResources.getStringFromInt(StringRes.ERROR_GENERIC)
                    }
                }
                val textColor = if (status == PvIDownloadTask.PvStatus.ERROR) ThemeColors.current.errorColor else ThemeColors.current.textColor
                Text(
                    displayText,
                    color = textColor, style = AppTypography.current.bodyStyle
                )
                //to download bytes
                val sizeText = when {
                    status == PvIDownloadTask.PvStatus.ERROR -> ""
                    // Waiting tasks show a single number: downloadedBytes when positive, else the
                    // progress total, else nothing.
                    status == PvIDownloadTask.PvStatus.WAITING -> {
                        val total = uiState.task.downloadedBytes.takeIf { it > 0 } ?: progressInfo.totalSize
                        if (total > 0) formatSize(total) else ""
                    }
                    else -> {
                        // Same preference as the waiting branch; a result of zero or below leaves
                        // totalSize at 0.
                        val known = uiState.task.downloadedBytes.takeIf { it > 0 } ?: progressInfo.totalSize
                        val knownHasValue = known > 0
                        val totalSize = when {
                            knownHasValue -> known
                            progressInfo.totalSize > 0L -> progressInfo.totalSize
                            else -> 0L
                        }
                        when {
                            // Downloaded is capped at the total so the pair never reads past full;
                            // e.g. total 10485760 and downloaded 3145728 give 3.00MB/10.00MB, and
                            // with no total, 2048 downloaded gives 2.00KB.
                            totalSize > 0 && progressInfo.downloadedSize > 0 -> "${formatSize(progressInfo.downloadedSize.coerceAtMost(totalSize))}/${formatSize(totalSize)}"
                            totalSize > 0 -> formatSize(totalSize)
                            progressInfo.downloadedSize > 0 -> formatSize(progressInfo.downloadedSize)
                            else -> ""
                        }
                    }
                }
                // Aligned to the end of the same Box whose start holds the status text, so both
                // labels share one line.
                Text(
                    sizeText,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = ThemeColors.current.textColor, style = AppTypography.current.bodyStyle
                )
            }
        }
        // Hidden in edit mode; running and waiting tasks show the active drawable, any other
        // status the idle one.
        if (!isEditMode) {
            Icon(
                painter = painterResource(if (status == PvIDownloadTask.PvStatus.RUNNING || status == PvIDownloadTask.PvStatus.WAITING) DrawableRes.DOWNLOAD_ACTIVE else DrawableRes.DOWNLOAD_IDLE),
                contentDescription = null, tint = Color.Unspecified
            )
        }
    }
}

/**
 * Steps by 1024 with two decimals in the default locale: 1023 gives 1023 B, 1536 gives 1.50KB,
 * 1073741824 gives 1.00GB; negative values fall through to the byte form.
 */
fun formatSize(bytes: Long): String = when {
    bytes >= 1024L * 1024 * 1024 -> "%.2fGB".format(bytes.toDouble() / (1024L * 1024 * 1024))
    bytes >= 1024 * 1024 -> "%.2fMB".format(bytes.toDouble() / (1024 * 1024))
    bytes >= 1024 -> "%.2fKB".format(bytes.toDouble() / 1024)
    else -> "$bytes B"
}
