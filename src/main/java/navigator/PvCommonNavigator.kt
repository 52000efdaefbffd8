package navigator

/** The tab navigator. */
typealias PvCommonNavigator = CommonNavigator
