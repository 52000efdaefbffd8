package app.download2

/** Maps a quality label such as "720p" or "4k" to its numeric value, or null if the label is unknown. */
fun String.parseQualityHeight(): Int? = when (this.lowercase()) {
    "240p" -> 240
    "360p" -> 360
    "480p" -> 480
    "540p" -> 540
    "720p" -> 720
    "1080p" -> 1080
    "1440p", "2k" -> 2000
    "2160p", "4k" -> 4000
    "4320p", "8k" -> 8000
    else -> null
}
