package navigatorapi

/** The tab navigator's adapter, in navigatorabs. */
typealias NavigatorAdapter = navigatorabs.CommonNavigatorAdapter
