/*
 * Draws the cashier header: a 165dp-tall box with a banner image and the VIP user header laid over
 * it at fixed offsets. The only data it reads is the wallet's VIP status from the cashier data
 * held by the instance.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.DrawableRes2
import cashier.PvCashierData

/** Header item of the cashier list: banner image with the user's VIP header on top. */
internal class BenefitsBannerItem(
    private val cashierData: PvCashierData,
) {
    @Composable
    fun renderBanner(scope: LazyItemScope) {
        // The image sits at y 74dp and is 113dp high, so it reaches 187dp. A Box does not clip its
        // children by default, so the image draws past the box's bottom edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(165.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Image(
                painter = painterResource(DrawableRes2.img_cashier_vip_banner),
                contentDescription = null,
                modifier = Modifier
                    .offset(x = 150.dp, y = 74.dp)
                    .width(210.dp)
                    .height(113.dp),
                contentScale = ContentScale.Fit,
            )
            // A missing wallet or a null status both become 0 before reaching the header.
            val vipStatus = cashierData.wallet?.vipStatus ?: 0
            showVipUserHeader(
                vipStatus = vipStatus,
                modifier = Modifier
                    .offset(x = 16.dp, y = 98.dp)
                    .width(150.dp),
            )
        }
    }
}
