/*
 * A RecyclerView holder base that binds item T at a position, with adapter A passed along.
 */
package app.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractItemHolder<T, A>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: T, position: Int, adapter: A)
    /**
     * Subclasses override this when they need cleanup; by default it does nothing.
     */
    open fun reset() {}
}
