package ad.config

// Parses a key of five '_'-separated parts; returns null when the key has another shape.
fun String.parseKey(): ParsedAdKey? {
    if (isBlank() || !contains("_")) {
        return null
    }

    val parts = split("_")
    if (parts.size != 5) {
        return null
    }

    // A non-numeric first, second or third part throws NumberFormatException. A fifth part other
    // than "true" (any case) reads as false.
    return ParsedAdKey(
        parts[0].toLong(),
        parts[1].toInt(),
        parts[2].toInt(),
        parts[3],
        parts[4].toBoolean(),
    )
}
