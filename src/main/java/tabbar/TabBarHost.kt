package tabbar

/** The line tab indicator, in indicators. */
typealias TabBarHost = indicators.LinePagerIndicator
