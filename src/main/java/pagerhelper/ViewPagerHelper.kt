package pagerhelper

/** Binds a PvMagicIndicator to a ViewPager2, in indicatorhelper. */
typealias ViewPagerHelper = indicatorhelper.MagicIndicatorHelper
