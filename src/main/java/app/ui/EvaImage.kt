/*
 * Two Compose wrappers around Glide's GlideImage that load an image from a nullable URL string
 * with no content description. The big variant passes the caller's modifier and scale straight
 * through. The cover variant clips and borders the image with one rounded shape and fixes its
 * aspect ratio. It also shows a themed placeholder drawable while loading and when loading fails.
 */
package app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.DrawableRes2
import app.theme.ThemeColors
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * No loading or failure placeholder is set here, so nothing is drawn until the image arrives.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun EvaImageBig(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit
) {
    GlideImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale
    )
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun EvaImageCover(
    imageUrl: String?,
    cornerRadius: Dp = 4.dp,
    aspectRatio: Float = 0.75f, // 默认 3:4 比例，可根据需求调整
    containerBorderWidth: Dp = 1.dp, // 外层容器边框宽度
    containerBorderColor: Color = ThemeColors.colors().border,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.FillBounds
) {
    // Clip and border share the same rounded shape so the outline follows the clipped corners;
    // with the default ratio 0.75, a cover constrained to 120dp wide becomes 160dp tall.
    val clippedModifier = modifier
        .clip(RoundedCornerShape(cornerRadius))
        .border(containerBorderWidth, containerBorderColor, RoundedCornerShape(cornerRadius))
        .aspectRatio(aspectRatio)

    // Loading and failure use the same drawable, so a failed load looks the same as a pending one.
    GlideImage(
        model = imageUrl,
        contentDescription = null,
        modifier = clippedModifier,
        contentScale = contentScale,
        loading = placeholder(DrawableRes2.coverPlaceholder),
        failure = placeholder(DrawableRes2.coverPlaceholder)
    )
}
