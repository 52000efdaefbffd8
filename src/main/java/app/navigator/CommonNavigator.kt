package app.navigator

/** The tab navigator, in navigator. */
typealias CommonNavigator = navigator.CommonNavigator
