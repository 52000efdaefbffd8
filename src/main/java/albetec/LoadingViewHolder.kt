/*
 * Row holder that keeps a LoadingBinding private and displays its root view.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LoadingBinding

class LoadingViewHolder(
    private val binding: LoadingBinding
) : RecyclerView.ViewHolder(
    binding.root
) {}
