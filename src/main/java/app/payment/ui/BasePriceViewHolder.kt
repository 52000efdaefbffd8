/*
 * Animates a price text from an old value to a new one for the item holders. animatePrice parses
 * both strings, runs a float animation between their numeric values, and formats every frame
 * through onAnimatorUpdate using the new price's format. PriceAnimatorListener then writes the
 * exact new string when the run ends. The single animator field is kept across binds so each call
 * can stop the previous run first.
 */
package app.payment.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import app.pricing.PriceParser

/**
 * 自定义ViewHolder基类，支持价格动画
 */
abstract class BasePriceViewHolder(itemView: View) : BaseViewHolder<PvPayInfoItem>(itemView) {

    /**
     * Readable by subclasses so their direct-text paths can cancel a running animation; only this
     * class assigns it.
     */
    protected var animator: ValueAnimator? = null
        private set

    /**
     * 私有辅助类，用于构造一个 AnimatorListener 实例。
     * 接收更新 UI 的回调函数和最终要显示的字符串。
     */
    private class PriceAnimatorListener(
        private val onUpdate: (String) -> Unit,
        private val newPriceStr: String
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        /**
         * On Android this also runs after cancel, so a cancelled run still leaves its own target
         * string on screen.
         */
        override fun onAnimationEnd(animation: Animator) {
            // 动画结束后，用最终的、精确的 newPriceStr 更新 UI。
            onUpdate(newPriceStr)
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
    
    /**
     * 私有辅助函数，用于处理动画过程中的帧更新逻辑。
     */
    private fun onAnimatorUpdate(
        format: PriceParser.PriceInfo,
        onUpdate: (String) -> Unit,
        it: ValueAnimator
    ) {
        // ofFloat makes every animated value a Float, so this cast holds.
        val animatedValue = it.animatedValue as Float
        val animatedText = PriceParser.formatPriceInfo(animatedValue, format)
        onUpdate(animatedText)
    }


    /**
     * @param onUpdate 一个用于更新UI的回调函数，它接收最新的格式化后字符串。
     */
    protected fun animatePrice(
        oldPriceStr: String,
        newPriceStr: String,
        onUpdate: (String) -> Unit,
    ) {
        // Cancelling fires the previous listener's end callback, which writes the old target price
        // before the new run starts.
        animator?.cancel()

        val newPriceInfo = PriceParser.parsePrice(newPriceStr)
        val oldPriceInfo = PriceParser.parsePrice(oldPriceStr)

        val startValue = oldPriceInfo.numericValue
        val endValue = newPriceInfo.numericValue

        // 只有当新旧价格都是有效数字时，才执行动画
        if (startValue == null || endValue == null) {
            // If either string has no numeric value, the new string is shown as is and no
            // animation runs.
            onUpdate(newPriceStr)
            return
        }

        // 创建并配置动画
        animator = ValueAnimator.ofFloat(startValue, endValue).apply {
            // With numeric values 4.0 and 8.0, frames move fast at first and slow down near 8.0,
            // finishing after 1000 ms.
            duration = 1000
            interpolator = DecelerateInterpolator()

            // 在 update 监听器中，用一个独立的函数处理每一帧的状态，以增强可读性。
            addUpdateListener { this@BasePriceViewHolder.onAnimatorUpdate(newPriceInfo, onUpdate, it) }

            // 在 end 监听器中，用一个独立的辅助类设置最终价格。
            addListener(PriceAnimatorListener(onUpdate, newPriceStr))
        }

        // 启动动画
        animator?.start()
    }
}
