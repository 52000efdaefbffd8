/*
 * Inflates a fixed row layout for each String item and ignores the string itself, so every row
 * looks the same whatever the list holds.
 */
package app.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseAdapterDelegate
import app.ui.binding.StringItemBinding

class SimpleStringAdapter :
    BaseAdapterDelegate<String, SimpleStringAdapter.SimpleStringViewHolder>() {

    /**
     * The binding is kept private and never read after the row is inflated.
     */
    class SimpleStringViewHolder(private val viewBinding: StringItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root)

    override fun createViewHolder(context: Context, parent: ViewGroup): SimpleStringViewHolder {
        val binding = StringItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return SimpleStringViewHolder(binding)
    }

    override fun bindItem(holder: SimpleStringViewHolder, item: String) {
        // The layout is static; nothing to bind.
    }
}
