package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.discount.ExpandableMoreText
import app.icons.ToastIcons
import app.incentive.IncentiveCfgRouter
import app.player.compose.PlayerControls
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.EvaFontFamilies
import app.theme.ThemeColors
import app.theme.StringRes2
import app.theme.currentEvaSpacer
import app.ui.clickableDefault
import app.AppLaunchInfo
import app.ToastUtil
import app.unlock.LordeRexEpisodeVodUI

@Composable
private fun BoxScope.LordeRexPlayerInfo(
    shortEpisode: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    onIntroductionClick: () -> Unit = {}
) {
    val isExpanded by remember { mutableStateOf(false) }

    // Inset padding comes first, so the 73dp bottom gap is measured from above the navigation bar.
    Column(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            .padding(start = currentEvaSpacer().startPadding(), end = 90.dp, bottom = 73.dp)
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RecommenderSection(shortEpisode, model)

        Row(
            modifier = Modifier.clickableDefault {
                onIntroductionClick()
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            //title
            val title = shortEpisode.lordeRex.title.orEmpty()
            Text(
                text = title,
                modifier = Modifier.weight(1f, false),
                color = ThemeColors.current().textPrimary(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography2.current().title().copy(
                    fontFamily = EvaFontFamilies.bold(),
                )
            )
            Spacer(Modifier.width(4.dp))
            val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl
            Image(

                painter = painterResource(DrawableRes2.ic_title_arrow),
                contentDescription = null,
                modifier = Modifier.size(12.dp)
                    // mirror the arrow for right-to-left layouts
                    .graphicsLayer { scaleX = if (isRTL) -1f else 1f }
            )
        }
        Spacer(Modifier.height(12.dp))

        // Without an introduction the whole block is skipped, so no lone "more" label appears.
        if (!shortEpisode.lordeRex.introduction.isNullOrEmpty()) {
            ExpandableMoreText(
                text = shortEpisode.lordeRex.introduction.orEmpty(),
                moreText = stringResource(StringRes2.moreText),
                expanded = isExpanded,
                textColor = lightColor,
                moreTextColor = ThemeColors.current().textPrimary(),
                textStyle = AppTypography2.current().body().copy(
                    fontFamily = EvaFontFamilies.normal(),
                    lineHeight = 18.sp,
                ),
                onClick = {
                    onIntroductionClick()
                }
            )
        }
    }


}

/**
 * White at 0xD9 alpha, about 85% opaque.
 */
private val lightColor = Color(0xD9FFFFFF)

/**
 * On a successful reward, shows a toast and, if shouldUnlock is set, unlocks the episode on the
 * current page. A failed reward shows nothing and unlocks nothing.
 */
private fun showGiftReward(
    shouldUnlock: MutableState<Boolean>,
    model: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    isSuccess: Boolean
) {
    if (isSuccess) {
        // Only the first gift config entry is read. With no provider, module or entry, the toast
        // shows "+0".
        val giftConf =
            IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.getWelfareTaskModule()?.giftConf?.getOrNull(0)
        ToastUtil.showIconToast(
            AppLaunchInfo.application.getString(StringRes2.giftRewardTitle),
            ToastIcons.REWARD,
            "+"+(giftConf?.count ?: 0) +" "+AppLaunchInfo.application.getString(StringRes2.giftRewardUnit)
        )
        if (shouldUnlock.value) {
            // Only the page currently shown is unlocked, and a cached item that is not an episode
            // is ignored.
            val episode = model.getCachedAd(pagerState.currentPage)
            (episode as? LordeRexEpisodeVodUI)?.let {
                model.unlockLordeRexEpisodeIfNeed(
                    it,
                    source = "recharge"
                )
            }
        }
    }
}

/**
 * Registers a surface render listener on the episode's video view and returns the cleanup to run
 * when the effect leaves.
 */
private fun DisposableEffectScope.observeVideoView(
    m: PlayerControls,
    shortEpisode: LordeRexEpisodeVodUI,
    episodeIndex: Int,
    model: PvLordeRexPlayerViewModel
): DisposableEffectResult {
    // Kept in a local so dispose removes the same listener instance that was added here.
    val videoViewListener = SurfaceRenderListener(shortEpisode, m, episodeIndex)
    m.videoView.addVideoViewListener(videoViewListener)
    return object : DisposableEffectResult {
        override fun dispose() {
            // The current episode keeps its listener and surface when this effect is disposed, so
            // its playback continues; only pages that are no longer current release them.
            if (episodeIndex == model.currentIndex) return
            m.videoView.removeVideoViewListener(videoViewListener)
            m.video.setOnSurfaceChangedListener(null)
            m.video.releaseSurface()
            m.video.videoView.surfaceView.setBackgroundColor(Color.Black.toArgb())
        }
    }
}
