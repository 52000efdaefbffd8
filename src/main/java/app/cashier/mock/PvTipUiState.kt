package app.cashier.mock

/**
 * 收银台：提示文案 UI。
 */
data class PvTipUiState(
    val content: String,
) : CashierUiState
