package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import app.libbase.SoldaTiaUtils
import shortplayres.IxdaTraUIRes
import app.theme.AppTypography2
import theme.DrawableRes2
import app.theme.StringRes2
import ui.clickableDefault
import app.unlock.LordeRexFeeTemplateUI
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun SubscribeVipFallbackCard(
    view: View,
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
    isSubscribe: MutableState<Boolean>
) {
    Column {
        // Padding comes before clip, so the 40dp margin stays outside the rounded shape and is not
        // tappable. Clipping before the backgrounds and clickableDefault keeps both fills and the
        // press feedback inside the 12dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .clip(RoundedCornerShape(12.dp))
                // 1. 添加底层纯色
                .background(Color(0xFF0A0A0A))
                // 2. 添加顶层渐变
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFF5C157),
                            Color(0xFF795722)
                        )
                    )
                )
                .clickableDefault {
                    onSubscribeClick(model, view, feeTemplate, isSubscribe)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize sizes the art to the Box without affecting the Box's size, which
            // comes from the text column. TopEnd anchors the art to the top-right corner.
            Image(
                painter = painterResource(id = IxdaTraUIRes.subscribe_vip_card_bg),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = HeightUpscaleContentScale,
                alignment = Alignment.TopEnd
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight gives this column only the width left after the action button, so
                    // long text is ellipsized instead of pushing the button off the card.
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Color.Unspecified keeps the drawable's own colors instead of tinting
                            // it.
                            Icon(
                                painter = painterResource(id = IxdaTraUIRes.subscribe_vip_icon),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = Color.Unspecified
                            )
                            // The theme title style is copied with a fixed 19.sp line height so
                            // the title matches the description below it.
                            Text(
                                text = stringResource(id = StringRes2.subscribe_vip_title),
                                color = Color(0xFFFFE9BF),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = AppTypography2.current().title().copy(
                                    lineHeight = 19.sp
                                )
                            )
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_desc),
                            color = Color(0xFFFFE9BF),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            style =  AppTypography2.current().title().copy(
                                lineHeight = 19.sp
                            )
                        )
                    }

                    // The pill wraps its label. The 46dp minimum width on the label keeps a short
                    // translation from making the button too narrow.
                    Box(
                        modifier = Modifier
                            .background(
                                brush = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFD2ED9E),
                                        Color(0xFFFFBB5F)
                                    )
                                ),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_action),
                            color = Color(0xFF000000),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography2.current().button(),
                            modifier = Modifier.widthIn(min = 46.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.benefit_icon_first),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_benefit_first),
                            color = Color(0xFFFFE4BD),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style =  AppTypography2.current().caption()
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.benefit_icon_second),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_benefit_second),
                            color = Color(0xFFFFE4BD),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style =  AppTypography2.current().caption()
                        )
                    }
                }
            }
        }
    }
}

private fun MutableState<Boolean>.setIsOverflowing(value: Boolean) {
    this.value = value
}

private fun onSubscribeClick(
    model: PvLordeRexPlayerViewModel,
    view: View,
    feeTemplate: LordeRexFeeTemplateUI,
    isSubscribe: MutableState<Boolean>
) {
    // The tap is reported before the network check, so it is recorded even when offline.
    model.onPlayContentTapped(view, feeTemplate)

    // When offline, return before unlocking or changing the subscription state.
    if (!SoldaTiaUtils.checkNetworkAvailable()) {
        return
    }

    // The "click" argument tags this unlock as coming from a tap on the card.
    model.unlockLordeRexEpisodeIfNeed(feeTemplate.vodUI, "click")
    // Passes the value isSubscribe holds at the moment of the tap.
    model.updateSubscribeState(isSubscribe.value)
}

private fun shrinkTextOnOverflow(
    initialFontSize: TextUnit,
    rootTextSize: MutableState<TextUnit>,
    isOverflowing: MutableState<Boolean>,
    result: TextLayoutResult
) {
    // Each overflowing layout shrinks the size by 10%, and the new size triggers another layout.
    // Shrinking stops before it would drop below initialFontSize. For example, with a floor of
    // 12.sp and a start of 16.sp the size goes 16 → 14.4 → 12.96; the next step would be about
    // 11.66, so it stays at 12.96 and the flag is set.
    if (result.hasVisualOverflow) {
        // 每次溢出按 0.9 倍缩小字号
        val currentSize = rootTextSize.getTextSize()
        val enlargedSize = currentSize * 0.90f

        // initialFontSize is the lower bound. A step that would cross it is discarded rather than
        // clamped, so the final size can sit above the floor.
        if (enlargedSize < initialFontSize) {
            // 低于下限时不再缩小，只置位标记
            if (!isOverflowing.isOverflowing()) {
                isOverflowing.setIsOverflowing(true)
            }
        } else {
            rootTextSize.setTextSize(enlargedSize)
        }
    } else {
        // 未溢出时同样置位标记
        if (!isOverflowing.isOverflowing()) {
            isOverflowing.setIsOverflowing(true)
        }
    }
}
