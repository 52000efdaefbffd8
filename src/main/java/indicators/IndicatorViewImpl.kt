package indicators

/** The line tab indicator. */
typealias IndicatorViewImpl = LinePagerIndicator
