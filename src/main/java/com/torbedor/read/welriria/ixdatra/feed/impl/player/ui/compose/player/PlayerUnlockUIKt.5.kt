package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.composables.AdRenewalDoubleDialogGetFreeContent
import app.incentive.PayProviderRouter
import app.res.DrawableRes2
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.EvaBtnLarge
import app.ui.clickable
import app.ui.clickableDefault
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.business.base.PvActivityBase
import kotlinx.coroutines.CoroutineScope
import pay.options.PvPayOptions
import pay.options.PvLordeRexEpisodes

@Composable
private fun PvAdRenewalDoubleDialog(
    model: PvLordeRexPlayerViewModel,
    getFreeCallback: () -> Unit,
) {
    val view = LocalView.current

    // Keyed on Unit, so the shown callback fires once when the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        model.onAdRenewalDialogShown(view)
    }
    // Tapping the dimmed backdrop closes the dialog, but only while no unlock is in progress.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.current().scrim())
            .clickable(!model.isUnlockInProgress()) {
                onCloseRechargeClick(model, view)
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 44.dp)
                .align(Alignment.Center)
                // Swallows clicks so they do not reach the backdrop
                .clickableDefault {
                    consumeBlankClick()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The card is padded 60dp from the top so the header image, drawn later in this Box
            // and so on top, can overlap its upper edge.
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .padding(top = 60.dp)
                        .background(color = ThemeColors.current().surface(), shape = RoundedCornerShape(12.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // An infinite end offset makes the gradient stretch to the Box's full height,
                    // fading from the tint at the top into the surface colour.
                    Box(
                        modifier = Modifier
                            .height(52.dp)
                            .fillMaxWidth()
                            .background(
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0x80A0FFE8),
                                        ThemeColors.current().surface(),
                                    ),
                                    start = Offset.Zero,
                                    end = Offset(0f, Float.POSITIVE_INFINITY)
                                ),
                                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                            )
                    )
                    // Remaining count is clamped at zero so the tip never shows a negative number,
                    // e.g. suggest 5 and current 2 gives 3, while suggest 5 and current 7 gives 0.
                    Text(
                        text = stringResource(
                            StringRes2.ad_renewal_double_tip,
                            (model.topUpSuggestCount() - model.topUpCurrentCount()).coerceAtLeast(0),
                        ),
                        modifier = Modifier
                            .padding(start = 16.dp, top = 6.dp, end = 16.dp)
                            .fillMaxWidth(),
                        color = ThemeColors.current().textPrimary(),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTypography2.current().bodyText(),
                    )
                    // Its gradient runs diagonally from the top-left corner to the bottom-right
                    // corner of the button.
                    EvaBtnLarge(
                        onClick = {
                            onGetFreeClick(getFreeCallback, model, view)
                        },
                        modifier = Modifier
                            .padding(start = 16.dp, top = 30.dp, end = 16.dp, bottom = 24.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0xFFD2ED9E),
                                        Color(0xFFFFBB5F),
                                    ),
                                    start = Offset.Zero,
                                    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                                ),
                                shape = RoundedCornerShape(24.dp)
                            ),
                        content = AdRenewalDoubleDialogGetFreeContent.content,
                    )
                }
                // Placed after the card Column so it paints over the card's top edge.
                Image(
                    painter = painterResource(DrawableRes2.ad_renewal_dialog_header),
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentDescription = null,
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Like the backdrop, the close icon ignores taps while an unlock is in progress.
            Icon(
                painter = painterResource(DrawableRes2.ic_dialog_close),
                modifier = Modifier
                    .clickable(!model.isUnlockInProgress()) {
                        onCloseIconClick(model, view)
                    },
                tint = ThemeColors.current().surface(),
                contentDescription = null,
            )
        }
    }
}

/**
 * Opens the batch pay dialog for the given episode. Results are routed through
 * showRechargeDialogListener, which receives onDismiss.
 */
fun showRechargeDialog(
    activity: PvActivityBase,
    viewModel: PvLordeRexPlayerViewModel,
    vodUI: LordeRexEpisodeVodUI,
    payFrom: String,
    view: View,
    coroutineScope: CoroutineScope,
    onDismiss: (isClose: Boolean) -> Unit
) {
    viewModel.setRechargeShowing(true)
    // When no pay provider instance exists, no dialog is shown.
    PayProviderRouter.payProviderHolder.getInstance()?.let { provider ->
        val feeTemplate = viewModel.hasFeeTemplate()
        val topUpSuggest = viewModel.topUpSuggestCount()
        val topUpCurrent = viewModel.topUpCurrentCount()
        // A missing series name is sent as an empty string.
        val videoName = vodUI.lordeRex.name ?: ""
        val paySeries = PvLordeRexEpisodes(
            id = vodUI.id,
            name = videoName,
            cover = vodUI.videoInfo.cover,
            intro =  vodUI.videoInfo.intro.toString(),
            index = vodUI.index,
            0,
            0,
            0,
        )
        val playerFrom = viewModel.feedConfig.playerFrom
        // The provider takes this flag as a string: "0" when the user is ad-free, "1" otherwise.
        val isAd = if (viewModel.isAdFree()) "0" else "1"
        provider.showPayDialog(
            activity,
            PvPayOptions(
                isForBatch = true,
                paySeries = paySeries,
                onCallback = showRechargeDialogListener(viewModel, vodUI, onDismiss, activity, view, coroutineScope),
                rechargePayFrom = payFrom,
                isAdMold = isAd,
                isRechargeOnly = false,
                ssFeeTemplate = feeTemplate,
                ssTopUpSuggest = topUpSuggest,
                ssTopUpCurrent = topUpCurrent,
                playerFrom = playerFrom,
            )
        )
    }
}
