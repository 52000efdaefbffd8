/*
 * Shows a list of search words one at a time, rotating through them, and reports the visible word
 * when the row is clicked. setWords stores the list, binds the first word into the inflated item
 * and starts a Handler loop. Each scrollTask run advances currentIndex cyclically, builds a fresh
 * item and slides it up into place while the old item slides out and is removed at the end of its
 * animation. The scrolling flag keeps the task from being posted twice, and attach and detach
 * restart or cancel the loop.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import resources.Layouts
import resources.ViewIds
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

public class PvDramaSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    // 主线程 Handler，用于调度自动滚动任务
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // 承载搜索词条动画切换的容器
    private val container: FrameLayout

    // 当前展示的搜索词条布局
    private var currentItem: LinearLayout

    // 搜索词列表
    private var words: List<String> = emptyList()

    // 当前展示的搜索词在列表中的下标
    private var currentIndex: Int = 0

    // 自动滚动间隔（毫秒）
    private var scrollIntervalMs: Long = 3000L

    // 词条点击监听器
    private var onWordClickListener: ((word: String) -> Unit)? = null

    // 是否处于自动滚动状态
    private var scrolling: Boolean = false

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(Layouts.DRAMA_SEARCH_VIEW, this, true)
        container = requireViewById(ViewIds.WORD_CONTAINER)
        currentItem = requireViewById(ViewIds.CURRENT_WORD_ITEM)
        // A click anywhere on the row reports the word at currentIndex, not the text bound to a
        // particular child.
        setOnClickListener { notifyWordClick(view = it) }
    }

    /**
     * 触发词条点击监听器，将当前展示的搜索词传递给外部。
     *
     * @param view 被点击的视图
     */
    private fun notifyWordClick(view: View) {
        // With an empty list, or an index past the end after the list was replaced, the listener
        // receives an empty string.
        val word = if (words.isNotEmpty() && currentIndex < words.size) {
            words[currentIndex]
        } else {
            ""
        }
        onWordClickListener?.invoke(word)
    }

    /**
     * 执行词条切换动画：当前词条向上滑出，新词条从底部滑入。
     *
     * @param nextText 下一个要展示的搜索词
     */
    private fun animateToWord(nextText: String) {
        val nextItem = createWordLayout(word = nextText)
        // Both animators use currentItem's height as the distance and the same 400ms timing, so
        // the two items move in step; if currentItem has not been laid out, its height is 0 and
        // the items overlap with no visible slide.
        nextItem.translationY = currentItem.height.toFloat()
        container.addView(nextItem)

        val translationDistance = currentItem.height.toFloat()
        val animOut = ObjectAnimator.ofFloat(currentItem, "translationY", 0f, -translationDistance)
        val animIn = ObjectAnimator.ofFloat(nextItem, "translationY", translationDistance, 0f)

        val duration = 400L
        animOut.duration = duration
        animIn.duration = duration
        animOut.interpolator = AccelerateDecelerateInterpolator()
        animIn.interpolator = AccelerateDecelerateInterpolator()
        animOut.start()
        animIn.start()

        animOut.addUpdateListener { onSwitchAnimationUpdate(nextItem, it) }
    }

    /**
     * 动画更新回调，动画完成后移除旧词条并替换 currentItem 引用。
     *
     * @param nextItem 新进入的词条布局
     * @param animation 属性动画
     */
    private fun onSwitchAnimationUpdate(
        nextItem: LinearLayout,
        animation: ValueAnimator,
    ) {
        // Acts only on the final frame of the outgoing animation: the old item leaves the
        // container and nextItem becomes the item that the next switch animates out.
        if (animation.animatedFraction == 1f) {
            container.removeView(currentItem)
            currentItem = nextItem
        }
    }

    /**
     * 为指定搜索词创建词条布局视图。
     *
     * @param word 搜索词文本
     * @return 配置好的词条 LinearLayout
     */
    private fun createWordLayout(word: String): LinearLayout {
        val layout = LayoutInflater.from(context)
            .inflate(Layouts.DRAMA_SEARCH_ITEM, container, false) as LinearLayout
        bindWordLayout(layout, word)
        return layout
    }

    /**
     * 用搜索词数据填充词条布局的内部视图。
     *
     * @param layout 词条布局
     * @param word 搜索词文本
     */
    private fun bindWordLayout(layout: LinearLayout, word: String) {
        val textView = layout.requireViewById<TextView>(ViewIds.WORD_TEXT)
        textView.text = word

        val flagView = layout.requireViewById<ImageView>(ViewIds.WORD_ICON)
        // The flag follows currentIndex rather than the word argument; scrollTask advances the
        // index before building the item, so the flag shows for positions 0 and 1 and hides from
        // position 2 on.
        flagView.visibility = if (currentIndex < 2) View.VISIBLE else View.GONE
    }

    /**
     * 设置词条点击监听器。
     *
     * @param listener 回调，参数为当前可见的搜索词文本
     */
    public fun setOnWordClickListener(listener: (word: String) -> Unit) {
        onWordClickListener = listener
    }

    /**
     * 设置搜索词列表并重置到第一个词，同时启动自动滚动。
     *
     * @param words 搜索词列表
     */
    public fun setWords(words: List<String>) {
        this.words = words
        currentIndex = 0
        // The index resets even while a loop is already running; startAutoScroll then returns
        // early, so the existing schedule keeps its timing.
        if (words.isNotEmpty()) {
            bindWordLayout(currentItem, words[0])
        }
        startAutoScroll()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (words.size > 1 && !scrolling) {
            startAutoScroll()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
        // Once detached, clicks report nothing until setOnWordClickListener is called again.
        onWordClickListener = null
    }

    /**
     * 启动自动滚动，每隔 [scrollIntervalMs] 毫秒切换到下一个搜索词。
     */
    public fun startAutoScroll() {
        // A list of zero or one word never starts the loop, and the first switch comes one full
        // interval after this call, not immediately.
        if (scrolling || words.size <= 1) return
        scrolling = true
        mainHandler.postDelayed(scrollTask, scrollIntervalMs)
    }

    /**
     * 停止自动滚动。
     */
    public fun stopAutoScroll() {
        scrolling = false
        mainHandler.removeCallbacks(scrollTask)
    }

    /**
     * 自动滚动任务：切换到下一个搜索词并重新调度下一次执行。
     */
    private val scrollTask = object : Runnable {
        override fun run() {
            // If the list has shrunk to one word or fewer since the task was posted, the loop
            // marks itself stopped and is not reposted.
            if (words.size <= 1) {
                scrolling = false
                return
            }

            // The index wraps, so 3 words cycle 0, 1, 2, 0. The task reposts itself and keeps
            // running until stopAutoScroll removes it.
            currentIndex = (currentIndex + 1) % words.size
            animateToWord(words[currentIndex])
            mainHandler.postDelayed(this, scrollIntervalMs)
        }
    }
}
