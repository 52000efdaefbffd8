package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.runtime.MutableState
import app.cashier.mock.CashierUiState
import app.cashier.mock.PvRechargeGearUiState

// In Arabic text, gathers all plus signs and puts them in front of the remaining trimmed text.
private fun fixArabicPlusSigns(
    rawText: String,
    isArabic: Boolean,
): String {
    // Other text keeps its original spacing.
    if (!isArabic || !rawText.contains("+")) {
        return rawText
    }

    val plusCount = rawText.count { it == '+' }
    val numericPart = rawText.replace("+", "").trim()
    // Text holding only plus signs and spaces is returned unchanged.
    if (numericPart.isEmpty()) {
        return rawText
    }

    // For example, "100 +" becomes "+100" and "5++" becomes "++5".
    return buildString {
        repeat(plusCount) { append('+') }
        append(numericPart)
    }
}

private fun MutableState<String>.readStateValue(): String = value

// Recharge gear items take one grid column, all other items span two.
private fun CashierUiState.gridSpanFor(): GridItemSpan {
    return GridItemSpan(if (this is PvRechargeGearUiState) 1 else 2)
}
