package navigatorapi

/** The tab title contract, in navigatorabs. */
typealias TitleView = navigatorabs.IPagerTitleView
