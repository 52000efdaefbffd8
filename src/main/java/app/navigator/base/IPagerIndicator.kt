package app.navigator.base

/** The tab indicator contract, in navigatorabs. */
typealias IPagerIndicator = navigatorabs.IPagerIndicator
