/*
 * Shows a storage summary line. It subscribes to the download provider's task flow, formats the
 * reported total size, and inserts it into a localized string. The string is centered at the top
 * of a 54dp-high, full-width box.
 */
package app.download.model

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppStrings
import app.theme.AppTypography
import app.theme.ThemeColors
import download.provider.DownloadProviderHelper

@Composable
fun StorageInfoUI() {
    // The collected state starts as null, so the first frame shows the string with an empty size
    // until the flow emits.
    val downloadState = DownloadProviderHelper.getDownloadProvider()?.observeTasks()?.collectAsState(null)
    // Without a provider or a state the size is left empty
    val totalSize = downloadState?.value?.let { formatSize(it.totalSize) }
    val targetStr = stringResource(AppStrings.storageInfo, totalSize ?: "")
    Box(modifier = Modifier
        .padding(top = 12.dp)
        .fillMaxWidth()
        .height(54.dp)) {
        Text(modifier = Modifier.align(Alignment.TopCenter), text = targetStr, color = ThemeColors.colors.infoTextColor(), style = AppTypography.typography.infoTextStyle())
    }
}
