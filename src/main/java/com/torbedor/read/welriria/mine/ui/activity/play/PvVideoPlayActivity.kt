/*
 * Hosts a video feed screen whose content is a routed fragment. onCreate sets the layout, tags the
 * red float parent, applies the immersive status bar, makes the back view finish the activity,
 * then builds the feed fragment and passes intent extras to it as arguments. The feed type is read
 * once through feedTypeLazy. It picks the route in getFeedRoute and is also forwarded as the
 * fragment's "feed_type", so the two always agree.
 */
package com.torbedor.read.welriria.mine.ui.activity.play

import res.ImageLoadListener
import res.ListenerAdapter
import res.ThemeColorRes

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.router.api.PvRouter

/**
 * 视频 feed 播放页
 */
class PvVideoPlayActivity : PvActivityBase() {

    /**
     * Lazy, so the intent is read only on first access through ball. A missing "feed_type" extra
     * gives 0, which getFeedRoute maps to the like feed.
     */
    private val feedTypeLazy = lazy { intent.getIntExtra("feed_type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ListenerAdapter.contentLayout)

        // 1) 给红包浮层的父容器打 tag
        findViewById<FrameLayout>(ImageLoadListener.redFloatParent)!!.tag = "tag_red_float_parent"

        // 2) 初始化沉浸式状态栏
        ImmersionBar.with(this)
            .barColor(ThemeColorRes.barColor)
            .statusBarDarkFont(false)
            .fitsSystemWindows(true)
            .init()

        // The !! makes a layout without this view throw during onCreate rather than fail later.
        findViewById<ImageView>(ImageLoadListener.backView)!!.setOnClickListener {
            finish()
        }

        supportFragmentManager.beginTransaction().apply {
            // The arguments are attached before replace, so they are in place by the time the
            // fragment is added.
            val fragment = PvRouter.getInstance().getFragment(getFeedRoute())
            fragment.arguments = Bundle().apply {
                putInt("feed_type", ball)
                // Missing extras fall back to page 1, page size 15, index and top page 0, and
                // collection_type -1.
                putInt("feed_page", intent.getIntExtra("feed_page", 1))
                putInt("feed_page_size", intent.getIntExtra("feed_page_size", 15))
                // -2 marks an absent cursor, so the key is left out of the bundle instead of
                // storing -2. A real cursor of -2 is dropped the same way.
                intent.getLongExtra("feed_cursor", -2L).takeIf { it != -2L }?.let {
                    putLong("feed_cursor", it)
                }
                // A missing author_code is stored as a null string.
                putString("author_code", intent.getStringExtra("author_code"))
                putInt("feed_now_index", intent.getIntExtra("feed_now_index", 0))
                putInt("feed_top_page", intent.getIntExtra("feed_top_page", 0))
                putInt("collection_type", intent.getIntExtra("collection_type", -1))
            }
            // commit() schedules the transaction, so the fragment attaches after onCreate returns,
            // not during this call.
            replace(ImageLoadListener.fragmentContainer, fragment)
        }.commit()
    }

    private val ball: Int
        get() = feedTypeLazy.value

    private fun getFeedRoute(): String {
        // Any other value, e.g. 5 or -1, falls through to the author work feed.
        return when (ball) {
            0 -> LIKE_FEED_ROUTE
            1 -> COLLECT_FEED_ROUTE
            2 -> HISTORY_FEED_ROUTE
            else -> AUTHOR_WORK_FEED_ROUTE
        }
    }

    companion object {
        private var LIKE_FEED_ROUTE = "/main/feed_module/LikeFeedFragment"
        private var COLLECT_FEED_ROUTE = "/main/feed_module/CollectFeedFragment"
        private var HISTORY_FEED_ROUTE = "/main/feed_module/HistoryVideoFeedFragment"
        private var AUTHOR_WORK_FEED_ROUTE = "/main/feed_module/AuthorWorkFeedFragment"
    }
}
