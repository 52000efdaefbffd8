package app.ixdatra.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 文本类型 ViewHolder
 *
 * 内部持有单个 TextView
 */
class TextViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
