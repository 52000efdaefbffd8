/*
 * Provides the base for bottom floating banner views. Callers attach a view track and optional
 * extra JSON through bindTrack before the banner is shown, and subclasses read both when they
 * report events. reset returns the banner to an unbound state so it can be reused.
 */
package com.torbedor.read.welriria.main.impl.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.track.ViewTrack
import org.json.JSONObject

/**
 * 底部悬浮条基类
 */
abstract class BottomBannerBar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 外部传递
     */
    protected var viewTrack: ViewTrack? = null
        private set

    /**
     * 扩展信息
     */
    protected var extraJson: JSONObject? = null
        private set

    protected val TAG = "BottomBannerBar"

    /**
     * Implementations attach the banner to the container and keep the close callback. They return
     * false when nothing was shown.
     */
    abstract fun showFloat(
        container: FrameLayout,
        onCloseClick: (BannerType) -> Unit,
    ): Boolean

    /**
     * Stores the same JSON reference that was passed in. Subclasses that add keys should work on a
     * copy.
     */
    fun bindTrack(viewTrack: ViewTrack, jsonObject: JSONObject?) {
        this.viewTrack = viewTrack
        this.extraJson = jsonObject
    }

    /**
     * 展示时调用
     * 展示完全展示时调用
     */
    open fun onShow() {}

    /**
     * 重置
     */
    open fun reset() {
        // After a reset, subclasses that check for null report nothing until bindTrack is called
        // again.
        viewTrack = null
        extraJson = null
    }
}
