package indicators

/** The line tab indicator. */
typealias TabBarHost = LinePagerIndicator
