/*
 * Holds a shimmer's start and end x positions and destination size.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.ui.unit.IntSize

internal data class PvShimmerMetrics(
    val startX: Float,
    val endX: Float,
    val dstSize: IntSize,
)
