package app.cashier.mock

/**
 * 收银台：标题 UI。
 */
data class PvTitleUiState(
    val title: String,
    val showTopSpace: Boolean,
) : CashierUiState
