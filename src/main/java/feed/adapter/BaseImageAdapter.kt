package feed.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.libbase.DimenRes

/**
 * 基础图片适配器抽象类，实现了ItemRenderer接口。
 */
abstract class BaseImageAdapter : ItemRenderer<View> {
    private val placeholderRes = DimenRes.b
    /**
     * The error image reuses the placeholder resource, so a failed load looks the same as a
     * pending one.
     */
    private val errorRes = placeholderRes

    /**
     * 创建图片视图。
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return 创建的图片视图
     */
    override fun createView(parent: ViewGroup, viewType: Int): View {
        return ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * 获取错误资源ID。
     *
     * @return 错误资源ID
     */
    fun getErrorRes() = errorRes

    /**
     * 获取占位符资源ID。
     *
     * @return 占位符资源ID
     */
    fun getPlaceholderRes() = placeholderRes

    /**
     * 获取条目视图类型。
     *
     * @param position 条目位置
     * @return 视图类型
     */
    override fun getItemViewType(position: Int): Int {
        // Every item shares view type 0; subclasses that inflate different layouts per position
        // must override this.
        return 0
    }
}
