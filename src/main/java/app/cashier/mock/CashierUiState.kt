package app.cashier.mock

import androidx.compose.runtime.Stable

/**
 * UI state of one cashier block.
 */
@Stable
interface CashierUiState
