package navigatorapi

/** The tab title contract, in navigatorabs. */
typealias PageChangeListener = navigatorabs.IPagerTitleView
