/*
 * Draws one number string with its own TextPaint instead of using a TextView. setNumber stores the
 * string and asks for both a new layout and a redraw. onMeasure sizes the view from the text's
 * width and font height, and onDraw paints the text at the left edge, centered vertically.
 */
package com.torbedor.read.welriria.incentive.web.business.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import app.AppLaunchInfo
import res.Styleable

class PvNumberTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 18f //非0兜底
        color = Color.BLACK
    }

    private var number: String = "0"

    fun getNumber(): String {
        return number
    }

    fun setNumber(number: String) {
        this.number = number
        // A new layout is needed because onMeasure takes the width from the text, so a longer
        // number would be clipped at the old width without it.
        requestLayout()
        invalidate()
    }

    init {
        // 从 assets 加载字体，失败时为 null
        val typeface = runCatching {
            AppLaunchInfo.getApplication()?.assets?.let { assets ->
                Typeface.createFromAsset(assets, "fonts/MiSansLatin-Bold.otf")
            }
        }.getOrNull()

        if (typeface != null) {
            paint.typeface = typeface
        } else {
            // 兜底：使用等宽粗体
            paint.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            paint.isFakeBoldText = true
        }

        // 从 XML 中读取配置（如有）
        context.obtainStyledAttributes(attrs, Styleable.NumberTextView).apply {
            // These always overwrite the paint values set above, using black and 18px when an
            // attribute is absent.
            paint.color = getColor(Styleable.NumberTextView_textColor, Color.BLACK)
            paint.textSize = getDimension(Styleable.NumberTextView_textSize, 18f)
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val fontMetrics = paint.fontMetrics
        // Ascent is negative, so this centers the glyph box. For example, height 40, ascent -20
        // and descent 5 give 20 + 7.5 = 27.5. Note that height / 2 is integer division.
        val baseline = (height / 2) - (fontMetrics.descent + fontMetrics.ascent) / 2f
        canvas.drawText(number, 0f, baseline, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textWidth = paint.measureText(number)
        val fontMetrics = paint.fontMetrics
        val textHeight = fontMetrics.descent - fontMetrics.ascent

        // resolveSize uses the text size unless the parent gives an exact size, and caps it at an
        // AT_MOST limit.
        val exceptedWidth = resolveSize(textWidth.toInt(), widthMeasureSpec)
        val exceptedHeight = resolveSize(textHeight.toInt(), heightMeasureSpec)

        setMeasuredDimension(exceptedWidth, exceptedHeight)
    }
}
