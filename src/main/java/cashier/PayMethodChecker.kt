package cashier

import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo

/**
 * 判断支付方式是否可用：
 * 1. signStatus 必须为 1
 * 2. rechargeType 为 45 或 54 时可用
 * 3. rechargeType 以 "133" 开头时，仅在 sourceType 为 1060 时可用
 * 4. rechargeType 以 "140" 开头时可用
 */
fun PvPayMethodInfo.isPayMethodUsable(
    sourceType: Int
): Boolean {
    if (this.signStatus != 1) {
        return false
    }

   return when {
        this.rechargeType == 45 || this.rechargeType == 54 -> {
            true
        }
        // This matches on decimal digits, so 1330 and 13301 both qualify, and each needs
        // sourceType 1060.
        this.rechargeType.toString().startsWith("133") -> {
            sourceType == 1060
        }
        this.rechargeType.toString().startsWith("140") -> {
            true
        }
        else -> {
            // 默认不支持其他类型
            false
        }
    }
}
