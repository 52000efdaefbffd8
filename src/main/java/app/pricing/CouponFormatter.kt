package app.pricing

import com.torbedor.read.welriria.app.language.LanguageHelper

/**
 * 用优惠额替换模板里的 `%s`。优惠额用 LRI/PDI 包裹，使其在 RTL 语言中保持从左到右显示。
 * 模板中没有 `%s` 时只返回包裹后的优惠额。
 */
fun formatCoupon(couponTemplate: String, discountAmountFormatted: String): String {
    val formattedDiscount = discountAmountFormatted.wrapBidi() // 用 Unicode LRI/PDI 让数字在 RTL 中保持 LTR 显示
    // In RTL, text after %s is dropped. Without %s the whole template is kept and the amount is
    // appended after a no-break space.
    return if (LanguageHelper.isRtl()) { // RTL 时取 %s 之前的文字, 优惠额接在其后
        val template = couponTemplate
        val sIndex = template.substringBefore("%s", template).trimEnd()
        sIndex + "\u00A0" + formattedDiscount
    } else if (couponTemplate.contains("%s")) {
        // Only the first %s is replaced.
        couponTemplate.replaceFirst("%s", formattedDiscount)
    } else {
        formattedDiscount
    }
}

/** 用 LRI (U+2066) 和 PDI (U+2069) 包裹文本; 为空或已包裹时原样返回. */
fun String.wrapBidi(): String {
    if (isEmpty()) return this
    // A lone LRI or PDI is not treated as already wrapped.
    if (first() == '\u2066' && last() == '\u2069') return this
    return '\u2066' + this + '\u2069'
}

object CouponFormatter {
    fun formatCoupon(couponTemplate: String, discountAmountFormatted: String): String =
        app.pricing.formatCoupon(couponTemplate, discountAmountFormatted)

    fun wrapBidi(text: String): String = text.wrapBidi()
}
