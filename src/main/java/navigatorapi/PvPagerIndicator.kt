package navigatorapi

/** The tab indicator contract, in navigatorabs. */
typealias PvPagerIndicator = navigatorabs.IPagerIndicator
