package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import app.request.LordeRexOption
import app.theme.StringRes2
import app.unlock.LordeRexEpisodeVodUI
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvTagChannelActivity
import kotlin.jvm.internal.Ref
import ui.clickableDefault

/**
 * 推荐 feed 页：竖向翻页，每页一部剧，下拉刷新，翻到底部上拉加载更多。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PvLordeRexRecScreen(viewModel: PvRecFeedViewModel = viewModel()) {
    val items = viewModel.pagingFlow.collectAsLazyPagingItems()
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState { items.itemCount }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val refreshState = rememberPullToRefreshState()

    LaunchedEffect(viewModel) {
        viewModel.intentFlow.collect(InteractionCollector(lifecycle))
    }
    LaunchedEffect(viewModel.isFavorite()) {
        if (viewModel.isFavorite()) FavoriteHider(viewModel).hideAfterDelay()
    }
    // 翻页停稳后把当前页附近的视频源交给播放引擎预加载
    val owner = LocalLifecycleOwner.current
    val view = LocalView.current
    LaunchedEffect(pagerState.settledPage, items.itemCount) {
        val sources = SourcesMapper(viewModel, owner, view).collectSources(items.itemSnapshotList, pagerState.settledPage)
        MediaSourcesSetter().setSources(sources.filterNotNull())
    }

    PullToRefreshBox(
        isRefreshing = items.loadState.refresh is LoadState.Loading,
        onRefresh = { items.refresh() },
        state = refreshState,
        modifier = Modifier.fillMaxSize().background(Color.Black),
    ) {
        if (items.itemCount == 0 && items.loadState.refresh is LoadState.Error) {
            showRecFeedError { items.retry() }
        } else {
            val content = remember(items, pagerState) { PagerPageContent(items, scope, pagerState, viewModel) }
            VerticalPagerWithFooter(
                state = pagerState,
                appendState = items.loadState.append,
                onRetry = { items.retry() },
                modifier = Modifier.fillMaxSize(),
            ) { i -> content.PageContent(this, i) }
        }
        RecFeedGuide(viewModel)
    }
}

/** 加载失败页：点击重试。 */
@Composable
internal fun showRecFeedError(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).clickableDefault { onRetry() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(StringRes2.networkErrorTip), color = Color.White)
        Text(
            text = stringResource(StringRes2.RETRY_ACTION),
            color = Color.White,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

/** 一页：剧封面、剧名、简介与标签，点击从这一集开始播放。 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun showSeriesItem(
    state: PagerState,
    isCurrent: Boolean,
    index: Int,
    item: LordeRexEpisodeVodUI,
    model: PvRecFeedViewModel,
) {
    val context = LocalContext.current
    val series = item.lordeRex
    val play = {
        PvLordeRexEpisodesComposeActivity.start(
            context, LordeRexOption(lordeRexId = series.seriesId, episodeOrder = item.episodeOrder, data = series, openPlaySourcePos = "for_you")
        )
    }
    val onTagClick: (PvTag) -> Unit = { tag ->
        context.startActivity(
            Intent(context, PvTagChannelActivity::class.java)
                .putExtra("content_tag", tag.id)
                .putExtra("tag_name", tag.value)
        )
    }
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).clickableDefault { play() }) {
        GlideImage(
            model = item.episode.cover ?: series.cover,
            contentDescription = series.seriesName,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Column(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TagTextArrowContent(play, false, series.seriesName.orEmpty()).textArrowContent()
            series.desc?.let { Text(text = it, color = Color.White, maxLines = 2) }
            PvTagRowContent(series.tags, Ref.IntRef().apply { element = 3 }, onTagClick).rowContent()
        }
    }
}

/** 单个标签。 */
@Composable
internal fun showLordeRexTag(tag: PvTag, onTagClick: (PvTag) -> Unit) {
    Text(
        text = tag.value,
        color = Color.White,
        modifier = Modifier
            .background(Color(0x33FFFFFF), RoundedCornerShape(4.dp))
            .clickableDefault { onTagClick(tag) }
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
