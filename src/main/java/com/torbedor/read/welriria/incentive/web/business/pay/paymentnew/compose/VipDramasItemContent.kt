/*
 * Renders one card of the VIP dramas row for a list index. The drama at that index supplies the
 * cover and the title, and a tap runs a click action built from the drama, the tracker and the
 * cashier view. The class implements a composable (LazyItemScope, Int) function type, so an
 * instance can be passed where a lazy list expects item content.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import app.cashier.mock.CashierView
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.ThemeColors
import app.ui.clickableWithDebounce
import app.track.Trackable
import cashier.PvLordeRexSimpleData

/** Renders one drama card (cover and two-line title) of the VIP dramas row. */
internal class VipDramasItemContent(
    private val items: List<PvLordeRexSimpleData>,
    private val trackable: Trackable,
    private val cashierView: CashierView,
) : @Composable (LazyItemScope, Int) -> Unit {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException, so callers must pass indices
        // of this same list.
        val item = items[index]
        val model = Modifier
            .width(98.dp)
            .clickableWithDebounce(
                onClick = remember(item, trackable, cashierView) {
                    // Because it is keyed on the item, tracker and view, the action object is
                    // created once and reused across recompositions until one of those changes.
                    BenefitClickAction(item, trackable, cashierView)
                },
            )
        Column(
            modifier = model,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // With the card's 98dp width and an aspect ratio of 0.75, the cover measures about 98
            // by 130.7dp. The placeholder drawable shows while the image loads.
            GlideImage(
                model = item.coverUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.75f)
                    .clip(RoundedCornerShape(4.dp)),
                loading = placeholder(DrawableRes2.bg_cashier_vip_gear_placeholder),
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
            // minLines and maxLines are both 2, so every title takes exactly two 18sp lines, even
            // a null name shown as empty text. This keeps the cards in the row the same height,
            // and longer names end in an ellipsis.
            Text(
                text = item.playName ?: "",
                color = ThemeColors.current.textPrimary(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                minLines = 2,
                style = AppTypography2.current.bodyStyle().copy(
                    lineHeight = 18.sp,
                ),
            )
        }
    }
}
