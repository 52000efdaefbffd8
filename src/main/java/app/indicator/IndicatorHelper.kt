package app.indicator

/** Binds a PvMagicIndicator to a ViewPager2, in indicatorhelper. */
typealias IndicatorHelper = indicatorhelper.MagicIndicatorHelper
