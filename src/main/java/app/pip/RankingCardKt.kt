/*
 * Draws a ranking card with a background image stretched behind a title row, up to three ranked
 * item rows and an "explore more" row. Each item row is a FrameLayout holding a ComposeView inside
 * an AndroidView, so the row's on-screen share can be measured with View.getGlobalVisibleRect.
 * After layout passes and updates, a row whose visible height is at least a tenth of its full
 * height reports itself through the visibility callback. Clicks and visibility reports reach the
 * caller as zero-based (index, item) pairs. A report is sent on every check that passes, so the
 * same row can be reported many times.
 */
package app.pip

import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.resources.DrawableRes
import app.zenrario.ZenraRioLocalIxdaTra
import app.theme.AppTypography
import app.theme.StringRes
import app.theme.ThemeColors
import app.ui.EvaImageCover
import com.torbedor.read.welriria.PvLOG
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Items after the third are dropped, and an empty list still shows the title and the explore row.
 * All three callbacks are optional, and a null one turns the matching click or report into a
 * no-op.
 */
@Composable
fun RankingCard(
    title: String,
    items: List<ZenraRioLocalIxdaTra> = emptyList(),
    onItemClick: ((Int, ZenraRioLocalIxdaTra) -> Unit)? = null,
    onItemAction: ((Int, ZenraRioLocalIxdaTra) -> Unit)? = null,
    onMoreClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize sizes the image to the Box, whose size comes from the Column. The image
        // therefore never makes the card taller, and FillBounds stretches it to that size without
        // keeping its aspect ratio.
        Image(
            painter = painterResource(id = DrawableRes.cardBackground),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            RankingTitle(title)

            Spacer(modifier = Modifier.height(8.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // index is zero-based and goes to the callbacks unchanged, while the badge shows
                // index + 1. For example, the third item reaches onItemClick with index 2 and
                // shows badge "3".
                items.take(3).forEachIndexed { index, item ->
                    RankingItemView(
                        rank = index + 1,
                        item = item,
                        onClick = { onItemClick?.invoke(index, item) },
                        onVisible = { onItemAction?.invoke(index, item) }
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            ExploreMoreButton(onClick = { onMoreClick?.invoke() })
        }
    }
}

@Composable
private fun RankingTitle(title: String) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = DrawableRes.titleLeftIcon),
                contentDescription = null,
                modifier = Modifier.size(10.dp, 16.dp)
            )
            // weight with fill = false lets a long title shrink to the space left between the two
            // fixed 10x16 dp icons, so the icons are not pushed out. The title is then cut to one
            // line with an ellipsis. The brush paints the glyphs in a top-to-bottom gradient
            // instead of one color.
            Text(
                text = title,
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .weight(1f, fill = false),
                style = AppTypography.current.titleLarge.copy(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFFFFFBEB), Color(0xFFFFE9A7))
                    )
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Image(
                painter = painterResource(id = DrawableRes.titleRightIcon),
                contentDescription = null,
                modifier = Modifier.size(10.dp, 16.dp)
            )
        }
    }
}

@Composable
private fun RankingItemView(
    rank: Int,
    item: ZenraRioLocalIxdaTra,
    onClick: () -> Unit,
    onVisible: () -> Unit = {}
) {
    // Holds the FrameLayout made by the factory so checkVisibility can measure it. The value is
    // null until the factory has run, and in that case the check returns at once.
    val containerView = remember { mutableStateOf<android.view.View?>(null) }
    // Reading these state values inside the ComposeView's content subscribes that content to them,
    // so passing a new item or handler recomposes the inner row.
    val currentItem = rememberUpdatedState(item)
    val currentOnClick = rememberUpdatedState(onClick)

    // Reports the item as visible once at least 10% of its height is on screen.
    fun checkVisibility() {
        val view = containerView.value ?: return
        val visibleRect = android.graphics.Rect()
        // The result is false when no part of the view is visible. Otherwise the rect gets the
        // clipped visible area in window coordinates, and only its height is used below.
        val isVisible = view.getGlobalVisibleRect(visibleRect)
        PvLOG.logDebug(
            "RankingCard",
            "checkVisibility:rank: $rank -- isVisible: $isVisible -- visibleHeight: ${visibleRect.height()}\nitemHeight: ${view.height}"
        )
        // The height check prevents dividing by zero before the view has been laid out.
        if (isVisible && view.height > 0) {
            // For example, a row 200 px tall with 30 px showing gives 0.15 and is reported. With
            // 15 px showing it gives 0.075 and is not reported.
            val visiblePercent = visibleRect.height().toFloat() / view.height
            PvLOG.logDebug("RankingCard", "checkVisibility: visible percent: $visiblePercent")
            if (visiblePercent >= 0.1f) {
                onVisible()
            }
        }
    }

    // The factory runs once per composition of this row. The update block runs on the first
    // composition and again on any recomposition that re-runs it. It posts a check to the view's
    // message queue, so the check runs after the pending layout instead of during composition.
    AndroidView(
        factory = { ctx ->
            val frameLayout = FrameLayout(ctx)
            containerView.value = frameLayout
            val composeView = ComposeView(ctx).apply {
                // This content is set once, when the factory creates the view, using the rank of
                // that first composition; item and onClick are read from their latest values.
                setContent {
                    RankingItemContent(
                        rank = rank,
                        item = currentItem.value,
                        onClick = { currentOnClick.value() }
                    )
                }
            }
            frameLayout.addView(composeView)
            frameLayout
        },
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                // This runs after every layout pass that places the row, so a parent scroll that
                // moves the row re-checks its visibility.
                checkVisibility()
            },
        update = { view ->
            view.post { checkVisibility() }
        }
    )
}

@Composable
private fun RankingItemContent(
    rank: Int,
    item: ZenraRioLocalIxdaTra,
    onClick: () -> Unit
) {
    // The whole row, cover and text together, is one click target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A fixed 42x56 dp box holds the cover, and the rank badge is drawn over its top-start
        // corner.
        Box(
            modifier = Modifier
                .width(42.dp)
                .height(56.dp),
            contentAlignment = Alignment.TopStart
        ) {
            EvaImageCover(
                imageUrl = item.preferredCoverUrl,
                modifier = Modifier.fillMaxSize(),
                cornerRadius = 4.dp,
                aspectRatio = (42f / 56f),
                containerBorderWidth = 0.5.dp,
                containerBorderColor = Color.White.copy(alpha = 0.1f)
            )

            RankBadge(rankIndex = rank)
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null aliasName shows as an empty title instead of the text "null".
            Text(
                text = item.aliasName ?: "",
                color = ThemeColors.current.primaryText,
                style = AppTypography.current.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(4.dp))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Icon(
                    painter = painterResource(id = DrawableRes.hotIcon),
                    contentDescription = null,
                    tint = Color(0xFFF64637),
                    modifier = Modifier.size(10.dp)
                )
                // The count is shortened to at most one decimal digit. For example, 1_530_000
                // gives "1.5M" and 12_000 gives "12K", because the pattern drops a trailing zero.
                // 999 stays "999". Zero, negative and null counts all give an empty label.
                val formattedCount = item.hotCore?.let { count ->
                    val formatter = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
                    formatter.applyPattern("#.#")
                    when {
                        count >= 1_000_000 -> {
                            val value = count.toFloat() / 1_000_000
                            "${formatter.format(value)}M"
                        }
                        count >= 1_000 -> {
                            val value = count.toFloat() / 1_000
                            "${formatter.format(value)}K"
                        }
                        count > 0 -> "$count"
                        else -> ""
                    }
                } ?: ""
                Text(
                    text = formattedCount,
                    color = Color(0xFFF64637),
                    style = AppTypography.current.bodySmall,
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
private fun ExploreMoreButton(onClick: () -> Unit) {
    // The layout direction chooses which side of the label the arrow is drawn on and whether the
    // arrow is mirrored.
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // In right-to-left layouts the arrow comes before the label and is flipped with scaleX =
        // -1. In left-to-right layouts it follows the label and is not flipped.
        if (isRtl) {
            Image(
                painter = painterResource(id = DrawableRes.exploreArrow),
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .graphicsLayer(scaleX = -1f)
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        // weight with fill = false lets a long label wrap to two lines within the row instead of
        // pushing the arrow out.
        Text(
            text = stringResource(id = StringRes.exploreMore),
            color = ThemeColors.current.secondaryText,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = AppTypography.current.bodySmall,
            modifier = Modifier.weight(1f, fill = false)
        )
        if (!isRtl) {
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painter = painterResource(id = DrawableRes.exploreArrow),
                contentDescription = null,
                modifier = Modifier.size(12.dp)
            )
        }
    }
}

@Composable
private fun BoxScope.RankBadge(rankIndex: Int) {
    // RankingCard passes only ranks 1 to 3, so each shown badge gets one of the three listed
    // colors.
    val backgroundColor = when (rankIndex) {
        1 -> Color(0xFFFF2E3D)
        2 -> Color(0xFFFF4B00)
        3 -> Color(0xFFFFB400)
        else -> Color.Gray
    }

    // The BoxScope receiver makes align available here, which pins the 16 dp badge to the cover's
    // top-start corner. Only the top-start and bottom-end corners are rounded, so the badge
    // follows the cover's corner.
    Box(
        modifier = Modifier
            .size(16.dp)
            .align(Alignment.TopStart)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(
                    topStart = 4.dp,
                    bottomEnd = 4.dp
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The 1 dp downward offset moves the digit lower inside the badge.
        Text(
            text = "$rankIndex",
            color = Color.White,
            style = AppTypography.current.labelSmall.copy(
                fontSize = 11.sp
            ),
            modifier = Modifier.offset(y = 1.dp)
        )
    }
}
