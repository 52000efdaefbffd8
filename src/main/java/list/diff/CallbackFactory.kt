/*
 * Builds DiffUtil callbacks that compare two lists by plain equality, with a companion handing out
 * a default factory. Because items and contents are both judged by equality, a replaced element
 * shows up as a removal plus an insertion, never as an in-place change.
 */
package list.diff

import androidx.recyclerview.widget.DiffUtil

interface CallbackFactory {
	fun create(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback

	companion object {
		/**
		 * Private and not reassigned in this interface, so getDefaultFactory returns
		 * DefaultCallbackFactory.
		 */
		private var defaultFactory: CallbackFactory = DefaultCallbackFactory

		fun getDefaultFactory(): CallbackFactory = defaultFactory
	}

	// Items and contents are both compared by equality
	open class ListCallback(val oldItems: List<Any>, val newItems: List<Any>) : DiffUtil.Callback() {
		private fun contentsMatch(oldItem: Any?, newItem: Any?): Boolean = oldItem == newItem

		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
			contentsMatch(oldItems[oldItemPosition], newItems[newItemPosition])

		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
			oldItems[oldItemPosition] == newItems[newItemPosition]

		override fun getNewListSize(): Int = newItems.size

		override fun getOldListSize(): Int = oldItems.size
	}

	object DefaultCallbackFactory : CallbackFactory {
		override fun create(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback = ListCallback(oldList, newList)
	}
}
