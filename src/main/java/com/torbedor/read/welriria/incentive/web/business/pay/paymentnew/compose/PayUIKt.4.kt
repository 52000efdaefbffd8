package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.graphics.Typeface
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import app.cashier.mock.CashierUiState
import com.yy.mobile.rollingtextview.RollingTextView
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import rolling.CharStrategies
import app.theme.AppTypography2
import app.theme.ThemeColors

/**
 * 充值页面主内容（两列 LazyVerticalGrid）
 */
@Composable
fun CashierContent(
    list: List<CashierUiState>,
    modifier: Modifier = Modifier,
    isVipUser: Boolean = false,
    enableScroll: Boolean = true,
    onRvLayoutDoneCallback: ((Boolean, LazyGridState) -> Unit)? = null,
) {
    val screenOwner = LocalCashierScreenOwner.current
    val gridState = rememberLazyGridState()

    // Uses the grid's own state, so exposure follows the rows actually scrolled into view.
    ExposeTrackEffect(gridState, list)

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        state = gridState,
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        userScrollEnabled = enableScroll
    ) {
        // Each item chooses its own width: a span of 2 fills the row, 1 takes half.
        items(
            items = list,
            span = { item -> item.gridItemSpan }
        ) { item ->
            item.renderItem()
        }
        // Always appended after the list and spanning both columns, so the toggle row still shows
        // when the list is empty.
        item(span = { GridItemSpan(2) }) {
            GearToggleItem(screenOwner, isVipUser, onRvLayoutDoneCallback, gridState).renderItem(this)
        }
    }
}

/**
 * 支持 rolling 金额 + 订阅文案 + 带划线原价
 */
@Composable
private fun SubscribeAnimPriceText(
    price: String,
    subscribeText: String = "",
    gear: PvCheckoutGear,
    viewModel: PvCashierViewModel,
    showSubscribeText: Boolean = false,
    originalPrice: String? = null,
) {
    val ctx = LocalContext.current
    // Kept without keys so the same view survives recomposition and rolls from its previous text
    // to the new price.
    val rollView = remember {
        RollingTextView(ctx).apply {
            animationDuration = 1000L
            // Rolling steps through this digit order, so prices whose digits change animate digit
            // by digit.
            addCharOrder("0123456789")
            charStrategy = CharStrategies.defaultStrategy()
            animationInterpolator = AccelerateDecelerateInterpolator()
            textColor = Color(0xFFFFE9BF).toArgb()
            textSize = 20f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    // key 含选中档位，选中档位变化时重新求值；需要切换动画时只传一次 true，随后清除标记。
    val selectedGear = viewModel.selectedGear
    // The flag is read inside the effect, not as a key, so turning it on alone does not replay the
    // roll; only a price or selection change does. Non-selected gears and later runs call setText
    // without animation.
    LaunchedEffect(price, selectedGear) {
        val shouldAnim = viewModel.selectedGear == gear && viewModel.isShowChangeAnim
        rollView.setText(price, shouldAnim)
        if (shouldAnim) viewModel.hideChangeAnim()
    }

    // 基线对齐：订阅文案和划线原价与 RollingTextView 放在同一行
    Row(verticalAlignment = Alignment.Top) {
        // Every text child aligns by first baseline. The spacer has none, so it falls back to Top.
        baselineAlignedRollingText(this, rollView, Modifier.alignBy(FirstBaseline))
        if (showSubscribeText) {
            Text(
                modifier = Modifier.alignBy(FirstBaseline),
                text = subscribeText,
                color = ThemeColors.current().subscribeTextColor(),
                style = AppTypography2.current().subText(),
            )
        }
        // A null or empty original price drops both the struck-through text and its spacer.
        if (!originalPrice.isNullOrEmpty()) {
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                modifier = Modifier.alignBy(FirstBaseline),
                text = originalPrice,
                color = ThemeColors.current().originalPriceColor(),
                style = AppTypography2.current().subText().copy(textDirection = TextDirection.Ltr),
                textDecoration = TextDecoration.LineThrough,
            )
        }
    }
}
