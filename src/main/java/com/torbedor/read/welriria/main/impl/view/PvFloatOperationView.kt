/*
 * Displays a floating promotional item as a LinearLayout that inflates its own child views.
 * bindOperationTask stores the task bean in the tags of the container and the icon. It then loads
 * the bean's picture into one of two image views, chosen by element type, and keeps the other view
 * invisible. The getters expose the icon and the container, so code outside this view can attach
 * behaviour to them.
 */
package com.torbedor.read.welriria.main.impl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.InstallSourceUtil
import app.image3.loadWithPlaceholder
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import resources.R

/**
 * 悬浮运营view
 */
class PvFloatOperationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var ivFloatIcon: ImageView
    private var flContainer: FrameLayout
    private var ivIxdaTra: ImageView
    private var ivNormal: ImageView


    /**
     * 加载布局并获取子view
     */
    init {
        val layoutInflater = LayoutInflater.from(context)
        // The layout is inflated with this view as its attached root. The findViewById calls below
        // throw if the layout lacks any of the four ids.
        layoutInflater.inflate(R.layout.pv_operation_float_manager, this)
        // 赋值
        ivFloatIcon = findViewById<ImageView>(R.id.iv_float_icon)!!
        flContainer = findViewById<FrameLayout>(R.id.fl_container)!!
        ivIxdaTra = findViewById<ImageView>(R.id.iv_short_play_two)!!
        ivNormal = findViewById<ImageView>(R.id.iv_normal)!!
    }

    /**
     * 获取悬浮图标
     */
    fun getFloatIcon(): ImageView {
        return ivFloatIcon
    }

    /**
     * 获取悬浮容器
     */
    fun getContainer(): FrameLayout {
        return flContainer
    }

    /**
     * 绑定数据
     */
    fun bindOperationTask(data: PvOperationTaskBean) {
        // The bean is stored as a tag on the container and on the icon, so code that holds these
        // views through the getters can read the bound task back.
        flContainer.tag = data
        ivFloatIcon.tag = data
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug(
                "operation_manager_floating", "当前显示的配置是："
                        + data
            )
        }
        // 短剧 / 普通
        if (data.checkElementType("short_play")) {
            // 隐藏普通图片
            ivNormal.visibility = INVISIBLE
            // 显示短剧
            ivIxdaTra.visibility = VISIBLE
            ivIxdaTra.loadWithPlaceholder(data.getPicUrl())
        } else {
            // 显示普通图片
            ivIxdaTra.visibility = INVISIBLE
            ivNormal.visibility = VISIBLE
            ivNormal.loadWithPlaceholder(data.getPicUrl())
        }
    }
}
