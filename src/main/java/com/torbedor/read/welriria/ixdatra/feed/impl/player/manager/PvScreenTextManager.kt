/*
 * Loads timed on-screen text cues from a WebVTT-style file at a URL. loadScreenText first checks
 * an in-memory LRU keyed by URL, then on the IO dispatcher reuses the local file from CacheKeys or
 * downloads it. parseVtt then walks the file's timing lines, turning timestamps into milliseconds
 * with parseTimestamp and cue bodies into a position plus main and sub text with parseCueContent.
 * Download or read failures are logged and give an empty list; failed loads are not cached, so a
 * later call retries.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.manager

import android.util.LruCache
import app.cache.key.CacheKeys
import app.countdown.PvScreenTextCue
import app.net.http.HttpRequestBuilder
import app.net.http.getFetcher
import com.torbedor.read.welriria.PvLOG
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PvScreenTextManager {

    /**
     * Holds up to 20 URLs; each list counts as one entry because sizeOf is not overridden.
     */
    private val screenTextCache = LruCache<String, List<PvScreenTextCue>>(20)

    // Removes a partially written file when the download fails.
    private suspend fun downloadFile(urlStr: String, targetFile: File) {
        try {
            // DownloadConfigurer sets the request URL and then applies NoOpAction, so no other
            // request settings are added here.
            getFetcher().download(targetFile, true, null, DownloadConfigurer(urlStr, NoOpAction))
        } catch (e: Exception) {
            if (targetFile.exists()) {
                targetFile.delete()
            }
            // Rethrown so that loadScreenText's catch logs it and returns an empty list.
            throw e
        }
    }

    /**
     * Empty builder step that fills DownloadConfigurer's action parameter.
     */
    private object NoOpAction : (HttpRequestBuilder) -> Unit {
        override fun invoke(requestBuilder: HttpRequestBuilder) {}
    }

    /**
     * Turns a URL and a builder block into one function for the fetcher; the URL is set before the
     * block runs, so the block could replace it.
     */
    private class DownloadConfigurer(
        private val url: String,
        private val action: HttpRequestBuilder.() -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(builder: HttpRequestBuilder) {
            builder.setUrl(url)
            action.invoke(builder)
        }
    }

    /**
     * The first letter picks the row (t, m, b) and the second the column (l, c, r); unknown codes
     * give null so the caller keeps scanning.
     */
    private fun positionFromTag(posTag: String): PvScreenTextPosition? {
        return when (posTag) {
            "tl" -> PvScreenTextPosition.TOP_START
            "tc" -> PvScreenTextPosition.TOP_CENTER
            "tr" -> PvScreenTextPosition.TOP_END
            "ml" -> PvScreenTextPosition.SUBTITLE_ABOVE_START
            "mc" -> PvScreenTextPosition.SUBTITLE_ABOVE_CENTER
            "mr" -> PvScreenTextPosition.SUBTITLE_ABOVE_END
            "bl" -> PvScreenTextPosition.SUBTITLE_BELOW_START
            "bc" -> PvScreenTextPosition.SUBTITLE_BELOW_CENTER
            "br" -> PvScreenTextPosition.SUBTITLE_BELOW_END
            else -> null
        }
    }

    // Reads <c.sw_pos.xx>, <c.big> and <c.small> tags; without big/small text the tag-stripped cue text is used.
    private fun parseCueContent(content: String): Triple<PvScreenTextPosition, String, String>? {
        var mainText = ""
        var subText = ""
        var position: PvScreenTextPosition? = null

        var start = 0
        // Scans tags left to right; for "<c.sw_pos.bc>" the split gives [c, sw_pos, bc] and the
        // first part that maps wins, here SUBTITLE_BELOW_CENTER.
        while (start < content.length) {
            val openStart = content.indexOf('<', start)
            if (openStart == -1) break

            val openEnd = content.indexOf('>', openStart)
            if (openEnd == -1) break

            val tagContent = content.substring(openStart + 1, openEnd)

            if (tagContent.startsWith("/")) {
                start = openEnd + 1
                continue
            }

            val parts = tagContent.split(".")
            // Only tags whose first dot part is "c" are read; anything else is stepped over.
            if (parts.isEmpty() || parts[0] != "c") {
                start = openEnd + 1
                continue
            }

            if (parts.contains("sw_pos")) {
                for (tag in parts) {
                    if (tag == "c" || tag == "sw_pos") continue
                    val pos = positionFromTag(tag)
                    if (pos != null) {
                        position = pos
                        break
                    }
                }
            } else if (parts.contains("big")) {
                // Big text runs to the next literal "</c>"; with no closer, the scan only moves
                // past the opening tag. A later big tag overwrites an earlier one.
                val closeStart = content.indexOf("</c>", openEnd)
                if (closeStart != -1) {
                    mainText = content.substring(openEnd + 1, closeStart)
                    start = closeStart + "</c>".length
                    continue
                }
            } else if (parts.contains("small")) {
                val closeStart = content.indexOf("</c>", openEnd)
                if (closeStart != -1) {
                    subText = content.substring(openEnd + 1, closeStart)
                    start = closeStart + "</c>".length
                    continue
                }
            }
            start = openEnd + 1
        }

        // Cues without a recognised sw_pos position are dropped even if they have text.
        if (position == null) return null

        // Fallback strip: "<c.sw_pos.tl>Hi</c>" keeps only the text outside angle brackets, giving
        // "Hi".
        if (mainText.isEmpty() && subText.isEmpty()) {
            var currentText = ""
            var isInTag = false
            for (i in content.indices) {
                val char = content[i]
                if (char == '<') {
                    isInTag = true
                } else if (char == '>') {
                    isInTag = false
                } else if (!isInTag) {
                    currentText += char
                }
            }
            mainText = currentText.trim()
        }

        if (mainText.isEmpty() && subText.isEmpty()) return null
        return Triple(position, mainText, subText)
    }

    /**
     * Accepts h:mm:ss.fff or mm:ss.fff; "01:02:03.500" gives 3600000 + 120000 + 3500 = 3723500 ms.
     * Any other shape or a number that fails to parse gives 0.
     */
    private fun parseTimestamp(timeStr: String): Long {
        return try {
            val parts = timeStr.split(":")
            val h: Long
            val m: Long
            val s: Double
            if (parts.size == 3) {
                h = parts[0].toLong()
                m = parts[1].toLong()
                s = parts[2].toDouble()
            } else if (parts.size == 2) {
                h = 0
                m = parts[0].toLong()
                s = parts[1].toDouble()
            } else {
                h = 0
                m = 0
                s = 0.0
            }
            (h * 3600000L + m * 60000L + s * 1000).toLong()
        } catch (e: Exception) {
            0L
        }
    }

    private fun parseVtt(file: File): List<PvScreenTextCue> {
        val cues = mutableListOf<PvScreenTextCue>()
        try {
            BufferedReader(FileReader(file)).use { reader ->
                var line = reader.readLine()
                // Skips the header and anything else before the first timing line.
                while (line != null && !line.contains("-->")) {
                    line = reader.readLine()
                }
                while (line != null) {
                    if (line.contains("-->")) {
                        val parts = line.split("-->")
                        if (parts.size == 2) {
                            val startMs = parseTimestamp(parts[0].trim())
                            // Cue settings may follow the end time, so only its first
                            // whitespace-separated token is parsed.
                            val endMs = parseTimestamp(parts[1].trim().split(Regex("\\s+"))[0])
                            val contentBuilder = StringBuilder()
                            line = reader.readLine()
                            // Body lines are joined with no separator until a blank line, another
                            // timing line or end of file.
                            while (line != null && !line.contains("-->") && line.trim().isNotEmpty()) {
                                contentBuilder.append(line)
                                line = reader.readLine()
                            }
                            val contentStr = contentBuilder.toString()
                            val result = parseCueContent(contentStr)
                            if (result != null) {
                                val (pos, mText, sText) = result
                                cues.add(PvScreenTextCue(startMs, endMs, pos, mText, sText))
                            }
                            // After a cue, everything up to the next timing line is skipped, so
                            // stray text between cues is ignored.
                            if (line != null && line.trim().isEmpty()) {
                                line = reader.readLine()
                            }
                            while (line != null && !line.contains("-->")) {
                                line = reader.readLine()
                            }
                        } else {
                            line = reader.readLine()
                        }
                    } else {
                        line = reader.readLine()
                    }
                }
            }
        } catch (e: Exception) {
            // Cues collected before the error are still returned, and loadScreenText caches that
            // partial list.
            PvLOG.logErrorWithThrowable("PvScreenTextManager", "Error parsing VTT", e)
        }
        return cues
    }

    suspend fun loadScreenText(url: String): List<PvScreenTextCue> {
        // An empty URL is neither fetched nor cached.
        if (url.isEmpty()) return emptyList()
        val cached = screenTextCache.get(url)
        // This check runs before switching to IO, so two concurrent calls for the same URL can
        // both download and parse.
        if (cached != null) return cached
        return withContext(Dispatchers.IO) {
            try {
                val localFile = CacheKeys.getScreentextFile(url)
                // A zero-length file is treated as missing and downloaded again.
                if (!localFile.exists() || localFile.length() == 0L) {
                    downloadFile(url, localFile)
                }
                if (localFile.exists() && localFile.length() > 0L) {
                    val cues = parseVtt(localFile)
                    // An empty cue list from a valid file is cached too, so that URL is not parsed
                    // again while it stays in the LRU.
                    screenTextCache.put(url, cues)
                    cues
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("PvScreenTextManager", "Failed to load screen text: $url", e)
                emptyList()
            }
        }
    }
}
