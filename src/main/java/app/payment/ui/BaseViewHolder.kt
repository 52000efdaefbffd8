package app.payment.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 项目的RecyclerView ViewHolder抽象基类
 * 提供统一的数据绑定接口规范
 */
abstract class BaseViewHolder<T : Any>(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * 数据绑定方法
     * @param item 数据项
     * @param position 位置索引
     */
    abstract fun bind(item: T, position: Int)
}
