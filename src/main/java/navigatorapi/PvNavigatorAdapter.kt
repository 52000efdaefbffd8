package navigatorapi

/** The tab navigator's adapter, in navigatorabs. */
typealias PvNavigatorAdapter = navigatorabs.CommonNavigatorAdapter
