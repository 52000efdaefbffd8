/*
 * Builds display strings for an order range, up to three tags and an episode count, and wraps them
 * with BidiFormatter so they read correctly inside right-to-left layouts. Each public function
 * hands off to a private helper. The range and count helpers force left-to-right direction on the
 * numbers, while the tag helper lets the formatter detect direction from the text.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat

import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings

fun formatOrderRange(startOrder: Int, endOrder: Int): String =
    formatRangeText(startOrder, endOrder)

fun formatTags(tags: List<String>): String? = formatTagList(tags)

fun formatEpisodeCount(totalEpisodeCount: Int): String = formatEpisodeText(totalEpisodeCount)

private val bidiFormatter = BidiFormatter.getInstance()

private fun wrapBidi(text: String): String =
    bidiFormatter.unicodeWrap(text)

private fun wrapLtr(text: String): String =
    bidiFormatter.unicodeWrap(text, TextDirectionHeuristicsCompat.LTR)

private fun formatRangeText(startOrder: Int, endOrder: Int): String {
    // Equal bounds show a single number, so (5, 5) gives "5"; otherwise both values go into the
    // localized range format and the whole result is wrapped LTR.
    return if (startOrder == endOrder) {
        wrapLtr(startOrder.toString())
    } else {
        wrapLtr(LocalizedStrings.getFormattedStringArgs(StringRes2.orderRange, startOrder, endOrder))
    }
}

/**
 * Only the first three tags are joined, so ["A","B","C","D"] gives "A | B | C"; an empty list or
 * text that is blank after trimming gives null.
 */
private fun formatTagList(tags: List<String>): String? =
    tags
        .take(3)
        .joinToString(" | ")
        .trim()
        .takeIf { it.isBlank().not() }
        ?.let { wrapBidi(it) }

private fun formatEpisodeText(totalEpisodeCount: Int): String {
    val raw = LocalizedStrings.getFormattedStringArgs(StringRes2.totalEpisodes, totalEpisodeCount)
    val number = totalEpisodeCount.toString()
    // Only the digits get the LTR wrap, and every occurrence of them in the formatted text is
    // replaced.
    return raw.replace(number, wrapLtr(number))
}
