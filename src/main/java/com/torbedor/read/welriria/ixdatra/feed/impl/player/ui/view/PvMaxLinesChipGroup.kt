/*
 * A ChipGroup that limits how many rows of chips stay attached. After each layout it counts rows
 * and removes children beyond expandedLines for good; while collapsed, it also removes children
 * beyond collapsedLines but keeps them in chips so expanding can re-attach them. When showExpand
 * is set, an arrow button is appended after the last chip, and its click toggles expanded, calls
 * refreshLayout and rotates the arrow. The group's height is set by hand to the lowest visible
 * child whenever rows are removed or restored.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.density.ViewUtils
import app.DimensionUtil
import res.CommonDrawableRes

class PvMaxLinesChipGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChipGroup(context, attrs, defStyleAttr) {

    companion object

    lateinit var expandView: FrameLayout
    lateinit var imageView: ImageView

    private var showExpand = false

    /**
     * Chips from addChip, in order; chips hidden by collapsing stay here while detached, and chips
     * past expandedLines are dropped.
     */
    private val chips = mutableListOf<Chip>()

    private var expanded = true

    /**
     * Rotates the arrow over 200ms: while expanded it goes from 0 to 180, while collapsed from 180
     * to 0; updates are skipped while the button is not attached.
     */
    private val animator = ValueAnimator.ofFloat(0f, 180f).apply {
        duration = 200L
        repeatCount = 0
        addUpdateListener { animation ->
            if (expandView.parent == null) return@addUpdateListener
            if (isExpanded()) {
                imageView.rotation = animation.animatedValue as Float
            } else {
                imageView.rotation = 180f - (animation.animatedValue as Float)
            }
        }
    }

    private var collapsedLines = 2
    private var expandedLines = 5

    init {
        expandView = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                DimensionUtil.dpToPxWithContext(context, 30),
                DimensionUtil.dpToPxWithContext(context, 28)
            )
            imageView = ImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    DimensionUtil.dpToPxWithContext(context, 12),
                    DimensionUtil.dpToPxWithContext(context, 12)
                ).apply {
                    gravity = Gravity.CENTER
                }
                setImageResource(CommonDrawableRes.expandArrow)
            }
            addView(imageView)
            setBackgroundResource(CommonDrawableRes.expandBackground)
            // expanded flips before refreshLayout so it acts on the new state; a tap during a
            // running animation changes the state without restarting it.
            setOnClickListener {
                setExpanded(!expanded)
                refreshLayout()
                if (!animator.isRunning) {
                    animator.start()
                }
            }
        }
    }

    /**
     * Expanding: the button is detached first so re-added chips land before it, the last visible
     * chip's width cap is lifted to the group width, detached chips are appended in list order,
     * the height is recomputed and the button re-added. Collapsing only requests a layout, and
     * layoutChips then removes rows past collapsedLines.
     */
    fun refreshLayout() {
        if (expanded) {
            if (expandView.parent == this) {
                removeView(expandView)
            }
            findLastVisibleChip()?.let {
                it.maxWidth = width
            }
            chips.forEach {
                if (it.parent == null) {
                    addView(it)
                }
            }
            adjustHeight(height)
            addExpandView()
        } else {
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (b > 0) {
            layoutChips(b)
        }
    }

    /**
     * Children are collected and removed after the loop, since removing inside it would shift the
     * indices. A child whose top is below the previous child's bottom starts a new row. E.g. with
     * collapsedLines 2 and children in rows 1, 1, 2, 3, a collapsed group removes the row 3 chip
     * and sets hasHiddenChip, while an expanded one keeps all four.
     */
    private fun layoutChips(layoutBottom: Int) {
        val removeViewList = mutableListOf<View>()
        val childCount = this.childCount
        var lineCount = 1
        var previousViewBottom = -1
        var hasHiddenChip = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            if (previousViewBottom != -1 && child.top > previousViewBottom) {
                lineCount += 1
            }
            // Past expandedLines the child also leaves chips, so refreshLayout never re-adds it.
            if (lineCount > expandedLines) {
                // 移除这个 view
                if (chips.contains(child)) {
                    chips.remove(child)
                }
                removeViewList.add(child)
            } else if (!expanded && lineCount > collapsedLines) {
                removeViewList.add(child)
                hasHiddenChip = true
            } else {
                child.visibility = View.VISIBLE
            }
            previousViewBottom = child.bottom
        }
        if (removeViewList.isNotEmpty()) {
            for (child in removeViewList) {
                removeView(child)
            }
            adjustHeight(layoutBottom)
            if (hasHiddenChip) {
                // The button is added in a post, after the current layout pass ends.
                post {
                    addExpandView()
                }
            }
        } else {
            ViewUtils.setVisible(this)
        }
    }

    private fun addExpandView() {
        // Reserves 30dp plus chipSpacingHorizontal for the button, then appends it.
        if (showExpand) {
            val imageViewWidth = ViewUtils.dpToPx(30).toInt()
            limitLastChipWidth(imageViewWidth + chipSpacingHorizontal)
            addView(expandView)
        }
    }

    /**
     * Height becomes the lowest visible bottom plus bottom padding, e.g. 120 + 8 = 128. It changes
     * only when that differs from currentHeight and a child is visible.
     */
    private fun adjustHeight(currentHeight: Int) {
        var targetHeight = 0
        var visibleCount = 0
        val childCount = this.childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                targetHeight = Math.max(
                    targetHeight,
                    child.bottom
                )
                visibleCount++
            }
        }
        if (currentHeight != targetHeight && visibleCount > 0) {
            layoutParams.height =
                targetHeight + paddingBottom
            post {
                this.requestLayout()
            }
        }
        post {
            ViewUtils.setVisible(this)
        }
    }

    /**
     * Clears attached views, including the button, and the chip list; expanded and showExpand keep
     * their values.
     */
    fun reset() {
        imageView.rotation = 0f
        removeAllViews()
        chips.clear()
    }

    /**
     * The last visible Chip in child order wins; the expand button is a FrameLayout, so it is
     * never picked. Returns null when no visible chip exists.
     */
    fun findLastVisibleChip(): Chip? {
        var targetChip: Chip? = null
        val childCount = this.childCount
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt.visibility == View.VISIBLE && childAt is Chip) {
                targetChip = childAt
            }
        }
        return targetChip
    }

    fun getChips(): List<Chip> {
        return chips
    }

    fun isExpanded() = expanded

    /**
     * Acts only when the space to the right of the last visible chip is under gapWidth. E.g. width
     * 1000, chip right 980 and gapWidth 38: 20 < 38, so a 300px chip is capped at 300 minus 50dp,
     * or at 0 if that is under 38.
     */
    @Throws(IllegalAccessException::class)
    fun limitLastChipWidth(gapWidth: Int) {
        val chip = findLastVisibleChip()?.takeIf {
            this.width - it.right < gapWidth
        } ?: return
        Math.abs(this.width - chip.right - gapWidth)
        val lastChipWidth = chip.right - chip.left
        val newChipWidth = lastChipWidth - ViewUtils.dpToPx(50).toInt()
        chip.maxWidth = if (newChipWidth < gapWidth) 0 else newChipWidth
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    fun setExpandedLines(expandedLines: Int) {
        this.expandedLines = expandedLines
    }

    fun setShowExpand(show: Boolean) {
        this.showExpand = show
    }

    /**
     * A null chip is ignored; otherwise it is attached and listed in the same order.
     */
    fun addChip(chip: Chip?) {
        chip ?: return
        this.addView(chip)
        chips.add(chip)
    }
}
