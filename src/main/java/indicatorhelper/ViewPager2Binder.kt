package indicatorhelper

/** Binds a PvMagicIndicator to a ViewPager2. */
typealias ViewPager2Binder = MagicIndicatorHelper
