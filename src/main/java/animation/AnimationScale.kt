package animation

import com.airbnb.lottie.LottieComposition

/**
 * 动画速度提供者，用于根据动画的组合信息计算动画的速度。
 */
sealed class AnimationScale {

    /**
     * 获取给定组合中的最小速度。
     *
     * @param composition 动画的组合信息。
     * @return 计算出的最小速度。
     */
    abstract fun getMinScale(composition: LottieComposition): Float

    /**
     * 获取给定组合中的最大速度。
     *
     * @param composition 动画的组合信息。
     * @return 计算出的最大速度。
     */
    abstract fun getMaxScale(composition: LottieComposition): Float
}
