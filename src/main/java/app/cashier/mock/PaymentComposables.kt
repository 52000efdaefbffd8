package app.cashier.mock

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.showVipBenefitsSection

/**
 * 会员权益收银台列表中使用的 Composable 片段。
 */
object PaymentComposables {
    /**
     * 顶部 24dp 间距，随后是会员权益区域。
     */
    val spacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
        showVipBenefitsSection()
    }
}
