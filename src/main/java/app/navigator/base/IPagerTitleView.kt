package app.navigator.base

/** The tab title contract, in navigatorabs. */
typealias IPagerTitleView = navigatorabs.IPagerTitleView
