package app.indicator

/** The tab title contract, in navigatorabs. */
typealias ProgressListener = navigatorabs.IPagerTitleView
