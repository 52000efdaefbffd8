/*
 * Scales ViewPager2 pages by their offset from the center: the centered page is full size, pages
 * shrink linearly to mScale at one page away and stay at mScale beyond that, while the pivot moves
 * toward the edge facing the center.
 */
package pager

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ScalePageTransformer(private var mScale: Float = 0.85f) : ViewPager2.PageTransformer {

    companion object {}

    override fun transformPage(view: View, position: Float) {
        // Farther pages get a lower elevation, so the centered page is drawn on top of its
        // neighbours.
        view.elevation = -Math.abs(position)
        val pageWidth = view.width
        view.pivotY = (view.height / 2).toFloat()
        view.pivotX = (pageWidth / 2).toFloat()

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left
            view.scaleX = mScale
            view.scaleY = mScale
            view.pivotX = pageWidth.toFloat()
        } else if (position <= 1) { // [-1,1]
            if (position < 0) { // [-1,0)
                // At position -0.5 with mScale 0.85, the scale is 0.5*0.15+0.85 = 0.925 and pivotX
                // is 0.75 of the width.
                val scaleFactor = ((1 + position) * (1 - mScale) + mScale)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                view.pivotX = pageWidth * (0.5f + (-position * 0.5f))
            } else { // [0,1]
                val scaleFactor = ((1 - position) * (1 - mScale) + mScale)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                view.pivotX = pageWidth * ((1 - position) * 0.5f)
            }
        } else { // (1,+Infinity)
            // This page is way off-screen to the right
            view.pivotX = 0f
            view.scaleX = mScale
            view.scaleY = mScale
        }
    }
}
