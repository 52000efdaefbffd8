/*
 * Builds colored highlight text for search result rows: a title with an optional alias line, and a
 * tag line. Each HighlightIndex holds an inclusive start and end, so every span runs to end + 1.
 * The title and the tags go straight through setHighlightText, which checks bounds and falls back
 * to plain text. The alias goes through postHighlightText, which waits for layout so the view
 * width is known, then shortens the text inside parentheses and shifts highlight indexes by one
 * for the opening paren.
 */
package app.ixdatra.adapter

import app.AppLaunchInfo
import app.libbase.SoldaTiaUtils
import app.zenrario.ContentTag
import app.zenrario.HighlightIndex
import app.theme.ColorRes
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.view.isVisible
import com.torbedor.read.welriria.PvLOG
import kotlin.math.min

fun TextView.setHighlightText(
    text: String,
    index: List<HighlightIndex>?,
    color: Int=AppLaunchInfo.application.getColor(ColorRes.resId)
) {
    // A null or empty list sets the plain text.
    if (index==null){ this.text = text; return }
    // An empty list still takes this path and yields a SpannableString with no spans.
    try {
        val highlightRanges = index.map { it.start to it.end }
        val spannableContent = SpannableString(text)
        // sb collects the highlighted substrings only for the debug log below.
        val sb = StringBuilder()
        // 高亮区间对应的文案拼接
        for ((start, end) in highlightRanges) {
            // Ranges with a negative start, a start after the end, or an end at or past the text
            // length are skipped silently; e.g. start 2, end 4 on "abcdefg" sets a span up to 5
            // and colors "cde".
            if (start >= 0 && start <= end && end < text.length) {
                val colorSpan = ForegroundColorSpan(color)
                spannableContent.setSpan(colorSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val highlightText = text.substring(start, end + 1)

                sb.append(highlightText)
            }
        }
        PvLOG.logDebug(
            "SearchHighLight",
            "setHighlightText: 文本："+text+", 需要高亮的下标: $index，需要高亮的文案："+sb
        )
        this.text = spannableContent
    }catch (e:Exception){
        // Any failure while building spans leaves the plain text shown.
        this.text = text
    }
}

/**
 * Puts the title in this view and the secondary text in pvTvAlias, choosing the layout by which
 * highlight lists are non-empty; pvTvAlias gets its text from a posted runnable, so it is set
 * after the current layout pass.
 */
fun TextView.bindIxdaTraAndAlias(
    pvTvAlias:TextView,
    ixdaTraName: String,
    aliasName:String,
    ixdaTraNameHighlight:List<HighlightIndex>?,
    aliasNameHighlight:List<HighlightIndex>?,) {

    // A null list and an empty list both count as no highlight.
    val hasIxdaTraName =ixdaTraNameHighlight?.isNotEmpty()  == true
    val hasAliasName = aliasNameHighlight?.isNotEmpty() == true

    val hasAlias = aliasName.isNotEmpty()

    // 双高亮：短剧名最多1行，副标题显示在短剧名下方
    if (hasIxdaTraName && hasAliasName) {
        this.maxLines = 1
        this.setHighlightText(ixdaTraName, ixdaTraNameHighlight)
        SoldaTiaUtils.setMediumTypeface(this)
        pvTvAlias.isVisible = true
        pvTvAlias.maxLines = 1
        pvTvAlias.postHighlightText(aliasName, aliasNameHighlight)

    } else if (hasAliasName && !hasIxdaTraName) {
        // =====  仅副标题高亮 =====
        // 副标题高亮时：显示在上方，占据原副标题位置
        this.maxLines = 1
        // The views swap here: the alias takes the top line with its highlights, and the name
        // moves to the parenthesized second line.
        this.setHighlightText(aliasName, aliasNameHighlight)
        SoldaTiaUtils.setMediumTypeface(this)
        pvTvAlias.isVisible = true
        pvTvAlias.maxLines = 1
        // ixdaTraNameHighlight is null or empty in this branch, so the name shows without color.
        pvTvAlias.postHighlightText(ixdaTraName, ixdaTraNameHighlight)


    } else {
        // 单高亮或无高亮：保持原有布局
        // 单高亮：短剧名+副标题（有副标题时最多1行，无副标题时最多2行）
        this.maxLines = if (hasAlias) 1 else 2
        this.setHighlightText(ixdaTraName, ixdaTraNameHighlight)
        SoldaTiaUtils.setMediumTypeface(this)

        // An empty alias hides the second view, and the title was given two lines above for this
        // case.
        if (hasAlias) {
            pvTvAlias.isVisible = true
            pvTvAlias.maxLines = 1
            pvTvAlias.postHighlightText(aliasName, aliasNameHighlight)
        } else {
            pvTvAlias.isVisible = false
        }
    }
}

/**
 * Joins up to three tags with " | ", highlighted tags first, drops later tags once the running
 * width overflows, then maps each tag's highlight indexes onto the joined string.
 */
fun TextView.bindTags(tags: List<ContentTag>) {

    val filteredTags = tags
        .filter { !it.tagLocal.isNullOrEmpty() }
        .sortedByDescending {
            // sortedByDescending is stable, so tags keep their list order within the highlighted
            // group and within the plain group.
            if (!it.highLight.isNullOrEmpty()) 1 else 0
        }
        .take(3)

    // Read at call time; before layout the width is 0, which leaves only the first tag.
    val availableWidth: Int =this.width - this.paddingLeft - this.paddingRight

    var currentWidth = 0
    val finalSb = StringBuilder()
    for ((index, item) in filteredTags.withIndex()) {
        val currentText = item.tagLocal ?: continue
        //标签中间增加   | 符号
        val textToAppend = if (index == 0) currentText else " | $currentText"
        // 计算当前文本对应的宽度
        val itemWidth: Int = this.paint.measureTextWidth(textToAppend)
        PvLOG.logDebug("SearchHighLight", "setTestTAG: availableWidth: " + availableWidth + ", textWidth: " + itemWidth)
        //全部加起来

        currentWidth += itemWidth
        //利用累加的宽度比较，如果超过就停止（第一个标签始终保留）

        if (currentWidth > availableWidth && index != 0) break

        // The first tag is kept even if it alone overflows, and the break above drops every tag
        // after the first one that overflows.
        val finalTextToAppend = if (index == 0) {
            currentText
        } else {
            " | $currentText"
        }
        finalSb.append(finalTextToAppend)
    }
    val resultHighlights = mutableListOf<HighlightIndex>()
    var currentTextLength = 0

    // This loop walks every filtered tag, not only the appended ones, so highlights of dropped
    // tags land past the text end and are skipped by the bounds check in setHighlightText.
    filteredTags.forEachIndexed { index, item ->
        val textToAppend = item.tagLocal ?: return@forEachIndexed
        val highlightIndex = item.highLight ?: return@forEachIndexed
        // 每个前置标签后都有 " | " 分隔符（3个字符）
        val offset = index * 3 + currentTextLength

        // 将标签内的高亮下标转换为最终文本中的下标
        val highlightIndexList = highlightIndex.map { itemIndex ->
            val safeStart = itemIndex.start + offset
            // Example: tags "ab" and "cde" give "ab | cde"; for the second tag the offset is 1 * 3
            // + 2 = 5, so a highlight 0..1 becomes 5..6, which is "cd".
            val safeEnd = itemIndex.end + offset
            HighlightIndex(
                start = safeStart,
                end = safeEnd
            )
        }
        resultHighlights.addAll(highlightIndexList)
        currentTextLength += textToAppend.length
    }
    val text =finalSb.toString()
    this.setHighlightText(text,resultHighlights)


}
/**
 * Deferred until the view has been measured, because applyHighlightText needs its real width.
 */
private fun TextView.postHighlightText(
    highlightText: String,
    highlight: List<HighlightIndex>?,
    color: Int = AppLaunchInfo.application.getColor(ColorRes.resId)
) {
    this.post {
        applyHighlightText(this, highlightText, highlight, color)
    }
}
/**
 * 为文本添加末尾省略号和高亮
 * 格式: "(头...)"，括号不参与省略，只对括号内文本进行截断
 */
private fun applyHighlightText(
    textView: TextView,
    highlightText: String,
    highlight: List<HighlightIndex>?,
    color: Int
) {
    val width = textView.width - textView.paddingLeft - textView.paddingRight
    // An unmeasured view gets the full parenthesized text with no highlight and no shortening.
    if (width <= 0) {
        textView.text = "($highlightText)"
        return
    }

    val paint = textView.paint


    // 使用系统工具进行末尾省略截断
    val displayText = highlightText.ellipsizeWithParens(paint, width.toFloat())

    if (!highlight.isNullOrEmpty()) {
        try {
            val spannable = SpannableString(displayText)

            // 计算中间部分的边界（去掉头尾括号）
            val middleStart = 1 // 括号"("在索引0位置
            // middleEnd is the index of ")".
            val middleEnd = displayText.length - 1 // 假设尾括号在最后一个位置

            // 预计算中间文本，避免在循环中重复操作
            val middleText = displayText.removePrefix("(").removeSuffix(")")
            val middleTextLength = middleText.length

            // A highlight is applied only if it lies wholly before the closing paren; e.g. "(abc)"
            // with 0..2 becomes 1..3 and colors "abc", while on a shortened "(ab…)" a range ending
            // at 3 maps to 4 and is dropped whole, not clipped.
            highlight.forEach { h ->
                val originalS = h.start
                val originalE = h.end

                // 计算在最终显示文本中的新索引
                // 只有当高亮部分在中间显示范围内时才设置
                val newS = originalS + 1 // 加上括号偏移
                // Indexes move by one because "(" sits at index 0.
                val newE = originalE + 1

                // 确保索引在有效范围内且在中间文本范围内
                if (newS >= middleStart &&
                    newE < middleEnd &&
                    newS <= newE) {

                    // 修正end索引，确保不超过中间文本长度
                    val adjustedEnd = min(newE, middleTextLength)
                    if (newS <= adjustedEnd) {
                        spannable.setSpan(
                            ForegroundColorSpan(color),
                            newS,
                            adjustedEnd + 1, // 包含adjustedEnd
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            textView.text = spannable
        } catch (e: Exception) {
            // If span setup fails, the shortened text is shown uncolored.
            textView.text = displayText
        }
    } else {
        textView.text = displayText
    }
}
/**
 * 带括号的末尾省略，括号不参与省略
 */
private fun String.ellipsizeWithParens(paint: TextPaint, availableWidth: Float, endEnd: String = ""): String {
    // 完整文本（带括号）
    val fullText = "($this)"

    // 1️⃣ 优先判断：完整文本能放下就直接返回
    val fullTextWidth = paint.measureText(fullText)
    // The whole text fits, so no ellipsis is added.
    if (fullTextWidth <= availableWidth) {
        return fullText
    }

    // 2️⃣ 计算可用宽度给“中间文本”
    val parenWidth = paint.measureText("(") + paint.measureText(")")
    // The width of endEnd is reserved inside the parens along with the paren widths.
    val endWidth = paint.measureText(endEnd)

    val middleMaxWidth = availableWidth - parenWidth - endWidth
    if (middleMaxWidth <= 0f) {
        // When the parens leave no room for text, only endEnd is kept between them.
        return "($endEnd)"
    }

    // 3️⃣ 对“纯文本（不含括号）”做末尾省略
    val truncatedMiddle = TextUtils.ellipsize(
        this,
        paint,
        middleMaxWidth,
        TextUtils.TruncateAt.END
    ).toString()

    // 4️⃣ 拼回最终结果
    return "($truncatedMiddle)"
}

/**
 * Truncates toward zero, so the widths summed in bindTags can fall slightly short of the true
 * total.
 */
private fun TextPaint.measureTextWidth(text: String): Int {
    return this.measureText(text).toInt()
}
