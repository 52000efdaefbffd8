/*
 * Draws a pill-shaped progress bar. A full-size rounded track is painted in the background color,
 * then a rounded bar in the progress color whose width is the progress fraction of the canvas
 * width. The progress lambda is read once per composition.
 */
package app.download.model

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

@Composable
fun CustomProgressIndicator(
    progress: () -> Float,
    modifier: Modifier = Modifier,
    progressColor: Color,
    backgroundColor: Color
) {
    // Clamping keeps the bar inside the track, so 1.4 draws at full width and -0.2 draws nothing.
    val progress = progress.invoke().coerceIn(0f, 1f)
    Canvas(modifier) {
        drawRoundProgress(backgroundColor, progress, progressColor, this)
    }
}

private fun drawRoundProgress(
    backgroundColor: Color,
    progress: Float,
    progressColor: Color,
    drawScope: DrawScope
) {
    // Half the height as corner radius gives fully rounded ends; on a 200x10 canvas the radius is
    // 5.
    val radius = drawScope.size.height / 2f
    val topLeft = Offset.Zero
    val backSize = drawScope.size
    drawScope.drawRoundRect(
        color = backgroundColor,
        topLeft = topLeft,
        size = backSize,
        cornerRadius = CornerRadius(x = radius, y = radius)
    )
    val progressWidth = drawScope.size.width * progress
    val progressSize = Size(progressWidth, drawScope.size.height)
    // At zero the bar is skipped, so only the track shows.
    if (progress > 0f)
        drawScope.drawRoundRect(
            color = progressColor,
            topLeft = topLeft,
            size = progressSize,
            cornerRadius = CornerRadius(x = radius, y = radius)
        )
}
