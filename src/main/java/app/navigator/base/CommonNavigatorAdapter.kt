package app.navigator.base

/** The tab navigator's adapter, in navigatorabs. */
typealias CommonNavigatorAdapter = navigatorabs.CommonNavigatorAdapter
