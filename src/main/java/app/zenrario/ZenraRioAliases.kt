package app.zenrario

/** The episode's subtitle, screen-text and highlight entries under the names the feed code uses. */
typealias SubtitleInfo = zenrario.ZenraRioSubtitleInfo

typealias ScreenTextInfo = zenrario.ZenraRioScreenTextInfo

typealias HighlightIndex = zenrario.PvHighLightIndex

typealias KoTag = zenrario.PvKOTag
