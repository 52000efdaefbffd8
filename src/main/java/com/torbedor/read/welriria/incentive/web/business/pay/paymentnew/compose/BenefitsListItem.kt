/*
 * Lazy-list item that draws a 24 dp spacer and then the showVipDramasSection content for its items
 * and flag. Content can only be called where a LazyItemScope is the receiver.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cashier.PvLordeRexSimpleData

class BenefitsListItem(
    private val items: List<PvLordeRexSimpleData>,
    private val flag: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(24.dp))
        showVipDramasSection(items, flag)
    }
}
