/*
 * Shows a vertical pager that, when the user is settled on the last page and keeps dragging
 * upward, lifts the pager and reveals a 50dp footer beneath it. On release, it may request more
 * data, and it then springs back. One remembered float offset is shared by all of this:
 * onPreScroll grows it from upward drags, the pager and the footer are both shifted up by it, and
 * onPreFling animates it back to zero. A load is requested only if the offset passes 70% of the
 * footer height and the latest append state is neither Loading nor at the end of pagination.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import app.ui.EvaFooter
import kotlinx.coroutines.delay

/**
 * 垂直分页器，带 Footer 加载更多功能
 * @param state 分页状态
 * @param appendState 底部追加数据的状态（Loading / Error / NotLoading）
 * @param onRetry 触发加载更多
 * @param modifier 修饰符
 * @param pageContent 页面内容
 */
@Composable
fun BoxScope.VerticalPagerWithFooter(
    state: PagerState,
    appendState: LoadState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    pageContent: @Composable PagerScope.(Int) -> Unit
) {
    // Footer reveal distance in pixels, kept between 0 and maxHeightPx. Zero means the footer is
    // hidden and scrolling passes straight through to the pager.
    val offset = remember { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    // For example, at density 2.0 this is 100px, and the load threshold in onPreFling is then
    // 70px.
    val maxHeightPx = with(density) { 50.dp.toPx() } // Footer 最大位移高度
    // 始终读取最新的追加状态
    val currentAppendState by rememberUpdatedState(appendState)

    // 嵌套滚动连接，实现上拉显示 Footer 并触发加载
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Runs when the finger lifts, before the pager flings. Every return gives back
             * Velocity.Zero, so the fling itself is left to the pager.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                // Without a visible footer, there is nothing to trigger or animate back.
                if (offset.floatValue == 0f) return Velocity.Zero

                // Footer 位移超过 70% 时触发加载更多
                if (offset.floatValue > maxHeightPx * 0.7f &&
                    !currentAppendState.endOfPaginationReached &&
                    currentAppendState !is LoadState.Loading
                ) {
                    onRetry()
                    // Suspends the fling handling, so the footer stays shown for a second before
                    // it springs back.
                    delay(1000L)
                }

                // 回弹动画
                animate(
                    initialValue = offset.floatValue,
                    targetValue = 0f,
                    initialVelocity = 0f,
                    animationSpec = tween()
                ) { value, _ ->
                    offset.floatValue = value
                }
                return Velocity.Zero
            }

            /**
             * While the offset is above zero, the whole vertical delta is consumed, so the pager
             * does not move. A downward drag at that point does not shrink the offset; only the
             * fling's spring-back does.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // 仅在最后一项且向上滑动时显示 Footer
                if (state.isLastItem() && available.y < 0) {
                    // Upward drags have negative y, so subtracting grows the offset. For example,
                    // 20px with y = -15 gives 35, clamped to maxHeightPx.
                    offset.floatValue = (offset.floatValue - available.y)
                        .coerceIn(0f, maxHeightPx)
                }

                // 如果 Footer 有位移，消费掉纵向滚动量，防止列表滚动
                return if (offset.floatValue == 0f) Offset.Zero else available.copy(x = 0f)
            }
        }
    }

    // 垂直分页器
    VerticalPager(
        state = state,
        modifier = modifier
            .offset { IntOffset(x = 0, y = -offset.floatValue.toInt()) }
            .nestedScroll(nestedScrollConnection),
        pageContent = pageContent
    )

    // 若是最后一项，显示 Footer
    if (state.isLastItem()) {
        // Aligned to the bottom and pushed 50dp down, the footer starts just out of view. It is
        // then lifted by the same offset as the pager, so at the maximum offset it is fully
        // visible.
        Box(
            modifier = Modifier
                .height(50.dp)
                .offset(y = 50.dp)
                .align(Alignment.BottomCenter)
                .offset { IntOffset(x = 0, y = -offset.floatValue.toInt()) },
            contentAlignment = Alignment.Center
        ) {
            EvaFooter(appendState)
        }
    }
}

/**
 * True only on the final page with no partial drag in progress. For example, with pageCount 5 and
 * currentPage 4 but offset fraction -0.1, it is false. An empty pager never matches, because
 * currentPage 0 differs from -1.
 */
fun PagerState.isLastItem(): Boolean =
    currentPage == pageCount - 1 && currentPageOffsetFraction == 0f
