/*
 * Shows each item in the ImageView built by BaseImageAdapter.createView: Int content is set as a
 * local resource, and String content is loaded through Glide with the shared placeholder and error
 * resources. Any other content leaves the view unchanged.
 */
package feed.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 图片适配器类，继承自BaseImageAdapter。
 */
class ImageAdapter : BaseImageAdapter() {
    /**
     * 绑定数据到图片视图。
     *
     * @param targetView 目标视图
     * @param content    绑定的数据内容
     * @param position   条目位置
     */
    override fun bindView(targetView: View, content: Any, position: Int) {
        // The cast holds only while createView is inherited unchanged.
        val target = targetView as ImageView
        when (content) {
            //本地
            is Int    -> target.setImageResource(content)
            //网络
            is String -> {
                Glide.with(target.context).load(content)
                    .error(getErrorRes())
                    .placeholder(getPlaceholderRes())
                    .into(target)
            }
        }
    }
}
