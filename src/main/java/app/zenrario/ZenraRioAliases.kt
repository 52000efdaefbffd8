package app.zenrario

/** Feed classes under the names their callers use. */
typealias SubtitleInfo = zenrario.ZenraRioSubtitleInfo

typealias ScreenTextInfo = zenrario.ZenraRioScreenTextInfo

typealias HighlightIndex = zenrario.PvHighLightIndex

typealias KoTag = zenrario.PvKOTag

typealias PreviewIxdaTra = ZenraRioLocalIxdaTra
