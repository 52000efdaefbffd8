package navigatorapi

/** The tab indicator contract, in navigatorabs. */
typealias IndicatorView = navigatorabs.IPagerIndicator
