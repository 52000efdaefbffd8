package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import common.CommonDrawables
import uikit.AppTypography
import uikit.DrawableRes
import uikit.StringRes
import app.theme.ThemeColors
import widget.AppButtons
import widget.AppImages
import widget.interceptClick
import widget.safeClickable

@Composable
private fun PvChargeRenewalDialog(model: PvLordeRexPlayerViewModel, onDismiss: () -> Unit) {
    // Tapping the mask outside the content goes to onOverlayClick. It is disabled while an unlock
    // is running so the dialog cannot close mid-unlock.
    Box(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.current().getMask())
            .safeClickable(enabled = !model.isUnlocking(), onClick = { onOverlayClick(model) }),
        contentAlignment = Alignment.TopStart,
    ) {
        // interceptClick keeps taps on the dialog content from reaching the overlay's click
        // handler behind it.
        Column(
            modifier = Modifier
                .padding(40.dp)
                .align(Alignment.Center)
                .interceptClick(onClick = { onContentClick() }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp), contentAlignment = Alignment.TopStart
            ) {
                // With no current series the cover URL falls back to an empty string. Tapping the
                // cover dismisses, except while unlocking.
                AppImages.imageCover(
                    model.getCurrentSeries()?.getCover() ?: "",
                    8.dp,
                    modifier = Modifier.safeClickable(enabled = !model.isUnlocking(),
                        onClick = onDismiss)
                )

            }
            Spacer(modifier = Modifier.height(24.dp))
            // Gold styling applies only when VIP is enabled and either the membership is not known
            // to be active or renewal is due. A null member info or status counts as not active,
            // because the check is "!= true".
            val isGoldUser = model.isVipEnabled() && (model.getMemberInfo()?.getMemberStatus()
                ?.isActive() != true || model.isRenewalDue())
            val btnColors = arrayOf(
                Color(0xFFD2ED9E),
                Color(0xFFFFBB5F),
            )
            val btnBg = if (isGoldUser) {
                Brush.linearGradient(
                    listOf(*btnColors), start = Offset.Zero, end = Offset.Infinite
                )
            } else {
                Brush.linearGradient(
                    listOf(*btnColors), start = Offset.Zero, end = Offset.Infinite
                )
            }
            AppButtons.LargeButton(
                onClick = onDismiss,
                modifier = Modifier.background(
                    brush = btnBg, shape = RoundedCornerShape(24.dp)
                ),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        painter = painterResource(id = DrawableRes.icUnlock),
                        contentDescription = null,
                        tint = if (isGoldUser) {
                            Color(0xFF4C3424)
                        } else {
                            Color.Unspecified
                        }
                    )

                    // The simple label replaces the two-line episode count and price layout. Both
                    // layouts share the same gold or theme text colour rule.
                    if (model.showSimpleUnlockLabel()) {
                        Text(
                            stringResource(StringRes.unlockLabel),
                            color = if (isGoldUser) {
                                Color(0xFF4C3424)
                            } else {
                                ThemeColors.current().getButtonText()
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.current().getButton()
                        )
                    } else {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                stringResource(StringRes.unlockEpisodes, model.getUnlockEpisodeCount()), color = if (isGoldUser) {
                                Color(0xFF4C3424)
                            } else {
                                ThemeColors.current().getButtonText()
                            }, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTypography.current().getTitle()
                            )
                            Text(
                                stringResource(StringRes.unlockPrice, model.getUnlockPrice(), model.getUnlockEpisodeCount()),
                                color = if (isGoldUser) {
                                    Color(0xFF4C3424)
                                } else {
                                    ThemeColors.current().getButtonText()
                                },
                                overflow = TextOverflow.Ellipsis, maxLines = 1,
                                style = AppTypography.current().getCaption()
                            )
                        }
                    }
                }
            }
            val isOnePagePay = model.getCurrentSeries()?.getPayType() == 1
            // Progress shows only when the pay type is not 1 and renewal info exists and is not
            // used up. Null renewal info compares unequal to false, so it hides the line.
            if (!isOnePagePay && model.getRenewalInfo()?.isUsedUp() == false) {
                Spacer(modifier = Modifier.height(12.dp))
                // Missing counts render as 0, e.g. "0/0", rather than failing the format.
                Text(
                    stringResource(
                        StringRes.renewalProgress,
                        model.getRenewalInfo()?.getUsedCount() ?: 0,
                        model.getRenewalInfo()?.getTotalCount() ?: 0,
                    ), color = ThemeColors.current().getSecondaryText(), style = AppTypography.current().getCaption()
                )
            } else {
                // The result is not used here.
                model.getRenewalInfo()?.isUsedUp()
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The close icon has the same unlock guard as the mask and cover.
            Icon(painter = painterResource(id = CommonDrawables.icClose),
                contentDescription = null,
                tint = ThemeColors.current().getIconTint(),
                modifier = Modifier.safeClickable(
                    enabled = !model.isUnlocking(), onClick = {
                        onCloseIconClick(model)
                    }
                ))
        }
    }
}
