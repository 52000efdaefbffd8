/*
 * Shows a payment-method badge made of an icon view and a caption whose font size shrinks to fit.
 * Construction inflates the layout, starts the caption at 12sp, sets a language-based bottom
 * padding, and then reads XML attributes, which may call setBadgeText. setBadgeText hides empty
 * text, applies a size already cached for the same string, or posts a fit pass that measures the
 * text once the view has a width. The cache lives in the companion object, so all badges share it.
 * The selected state is held by the icon view: setSelected copies it there and isSelected reads it
 * back.
 */
package ui.badge

import app.R
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.incentive.web.business.PvPayMethodImageView
import java.util.Locale
import app.AppLaunchInfo
import app.InstallSourceUtil

/**
 * 支付方式Badge View
 * 显示支付方式的Badge（图片 + 文字）
 */
class PayMethodBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val badgeImage: PvPayMethodImageView
    private val badgeText: TextView

    /**
     * Returns the icon's flag, not this FrameLayout's own selected state.
     */
    override fun isSelected(): Boolean = badgeImage.isSelected

    init {
        // Attaching to this FrameLayout puts the inflated children under it, so the
        // requireViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_pay_method_badge, this, true)

        badgeImage = requireViewById(R.id.pay_method_image)
        badgeText = requireViewById(R.id.pay_method_text)

        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

        badgeText.includeFontPadding = false
        // The padding is set before applyAttributes, so it is in place before any text is set from
        // XML.
        adjustBadgePadding()

        applyAttributes(attrs)
    }

    /**
     * 根据语言动态调整文字的 padding
     * 日语和中文使用 1dp 的底部 padding，其他语言为 0
     */
    private fun adjustBadgePadding() {
        val app = AppLaunchInfo.getContext()
        val currentLocale = LanguageHelper.getAppLocale(app)
        val language = currentLocale.language
        // Only the language code is compared, so every Chinese or Japanese locale variant gets the
        // 1dp padding, whatever its country.
        val isJapaneseOrChinese = language == Locale.JAPAN.language || language == Locale.CHINESE.language
        
        val bottomPaddingPx = if (isJapaneseOrChinese) {
            dpToPx(1)
        } else {
            0
        }
        
        // Only the bottom padding is replaced; the left, top and right values from the layout are
        // kept.
        badgeText.setPadding(
            badgeText.paddingLeft,
            badgeText.paddingTop,
            badgeText.paddingRight,
            bottomPaddingPx
        )
        
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("PvBadgePayMethodView", "adjustBadgePadding: " +
                    "language=${language}, " +
                    "bottomPadding=${bottomPaddingPx}px (${if (isJapaneseOrChinese) "日语/中文" else "其他语言"})")
        }
    }
    
    /**
     * 根据空间自适应调整字体大小
     * 按照 12sp -> 11.5sp -> 11sp -> 10.5sp -> 10sp -> 9.5sp -> 9sp 的顺序尝试，
     * 并结合maxWidth和内部padding计算实际可用空间
     * 
     * @param text 要显示的文本
     */
    private fun adjustTextSize(text: String) {
        val maxWidth = badgeText.maxWidth
        
        // A max width that is unset or unbounded falls back to the view's current width. For
        // example, a 200px max width with 8px padding on each side gives 184px of space.
        val availableTextWidth = if (maxWidth > 0 && maxWidth < Int.MAX_VALUE) {
            maxWidth - badgeText.paddingLeft - badgeText.paddingRight
        } else {
            badgeText.width - badgeText.paddingLeft - badgeText.paddingRight
        }
        
        // Before layout the width can be 0. In that case the text keeps its current size and
        // nothing is cached.
        if (availableTextWidth <= 0) {
            PvLOG.logWarn("PvBadgePayMethodView", "adjustTextSize: availableWidth <= 0, skipped. text='${text}'")
            return
        }
        
        // Measuring changes the text view's own paint size; the setTextSize call that follows sets
        // the size actually used.
        val paint = badgeText.paint
        val sizes = floatArrayOf(12f, 11.5f, 11f, 10.5f, 10f, 9.5f, 9f)
        
        // Sizes are tried from largest to smallest, and the first that fits wins. For example, if
        // the text measures 190px at 12sp and 182px at 11.5sp, with 184px available, 11.5sp is
        // chosen.
        for (size in sizes) {
            val textSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                size,
                context.resources.displayMetrics
            )
            paint.textSize = textSizePx
            val textWidth = paint.measureText(text)
            
            if (textWidth <= availableTextWidth) {
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                cacheTextSize(text, size)
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("PvBadgePayMethodView", "setText: text=\"${text}\", " +
                            "textSize=${String.format("%.1f", size)}sp, " +
                            "textWidth=${textWidth.toInt()}px, " +
                            "availableWidth=${availableTextWidth}px (calculated)")
                }
                return
            }
        }
        
        // When nothing fits, 9sp is still applied and cached, so later calls reuse it without
        // measuring, even though the text may overflow.
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        cacheTextSize(text, 9f)
        val finalTextWidth = paint.measureText(text)
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("PvBadgePayMethodView", "setText: text=\"${text}\", " +
                    "textSize=9.0sp (min), " +
                    "textWidth=${finalTextWidth.toInt()}px, " +
                    "availableWidth=${availableTextWidth}px, " +
                    "\u26a0\ufe0f text may overflow (calculated)")
        }
    }
    
    private fun cacheTextSize(text: String, textSize: Float) {
        // At 50 entries the whole cache is cleared rather than evicting one entry, so it never
        // holds more than 50 sizes. Keys are the text alone, so badges of different widths share
        // one size for the same string.
        if (textSizeCache.size >= 50) {
            textSizeCache.clear()
        }
        textSizeCache[text] = textSize
    }
    
    /**
     * 将dp转换为px
     * @return px值
     */
    private fun dpToPx(dp: Int): Int {
        // The result is truncated toward zero, so 1dp at density 1.5 gives 1px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        badgeImage.isSelected = selected
    }

    /**
     * 应用XML属性
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        // Views created in code have no attrs, so no text or corner radius is applied here.
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayMethodBadgeView)
        try {
            // A missing attribute gives null, which setBadgeText turns into a hidden caption.
            setBadgeText(typedArray.getString(R.styleable.PayMethodBadgeView_badgeText))

            // 圆角
            val corner = typedArray.getDimension(
                R.styleable.PayMethodBadgeView_badgeCornerRadius,
                -1f
            )
            // The default of -1 marks an absent attribute. The dimension arrives in pixels and is
            // turned back into dp, so 12px at density 2 becomes 6dp.
            if (corner > 0) {
                badgeImage.setCornerRadiusDp(corner / context.resources.displayMetrics.density)
            }
        } finally {
            typedArray.recycle()
        }
    }
    
    /**
     * 设置文本并调整字体大小
     */
    private fun setTextAndAdjust(text: String) {
        badgeText.text = text
        badgeText.visibility = View.VISIBLE
        adjustTextSize(text)
    }
    
    /**
     * 设置Badge文字
     * 根据可用宽度调整字体大小，确保文字完整显示
     */
    fun setBadgeText(text: String?) {
        // Both null and empty text collapse the caption with GONE, so it takes no space.
        if (text.isNullOrEmpty()) {
            badgeText.text = text
            badgeText.visibility = View.GONE
            return
        }
        
        // A cache hit applies the size and shows the text at once, without waiting for layout.
        val cachedSize = textSizeCache[text]
        if (cachedSize != null) {
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, cachedSize)
            badgeText.text = text
            badgeText.visibility = View.VISIBLE
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("PvBadgePayMethodView", "setText: text=\"${text}\", " +
                        "textSize=${String.format("%.1f", cachedSize)}sp (cached, fast path)")
            }
            return
        }
        
        // With no cached size, the text is not shown until the posted runnable runs. If
        // setBadgeText is called twice before it runs, both runnables run in order and the last
        // text wins.
        badgeText.post {
            setTextAndAdjust(text)
        }
    }
    
    companion object {
        /**
         * The map is static and shared by every instance.
         */
        private val textSizeCache = mutableMapOf<String, Float>()
    }

    /**
     * 加载图标
     */
    fun loadIcon(rechargeType: Int, iconUrl: String?, placeholderResId: Int? = null) {
        // The recharge type, URL and optional placeholder are passed through to the icon view
        // unchanged.
        badgeImage.loadPayIcon(rechargeType, iconUrl, placeholderResId)
    }
}
