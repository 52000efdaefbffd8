package feed.adapter

import android.view.View
import android.view.ViewGroup

/**
 * 条目渲染器接口，定义创建视图、绑定数据和获取视图类型的方法。
 */
interface ItemRenderer<T : View> {
    /**
     * 创建条目视图。
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return 创建的视图
     */
    fun createView(parent: ViewGroup, viewType: Int): T

    /**
     * 绑定条目数据到视图。
     *
     * @param targetView 目标视图
     * @param content    绑定的数据内容
     * @param position   条目位置
     */
    fun bindView(targetView: T, content: Any, position: Int)

    /**
     * 获取条目视图类型。
     *
     * @param position 条目位置
     * @return 视图类型
     */
    fun getItemViewType(position: Int): Int
}
