/*
 * Base view holder that refreshes one row of a nested RecyclerView found under
 * ViewIds.nested_list. Indexes at or beyond the nested adapter's item count are ignored.
 */
package app.ixdatra.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import viewtype.ViewIds

abstract class IxdaTraBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rootView: View = itemView

    fun refreshNestedItem(index: Int) {
        rootView.findViewById<RecyclerView?>(ViewIds.nested_list)?.let { nested ->
            val adapter = nested.adapter
            if (adapter != null && adapter.itemCount > index) {
                adapter.notifyItemChanged(index)
            }
        }
    }
}
