/*
 * Row holder that keeps a RetryBinding private and shows its root view.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RetryBinding

class RetryViewHolder(
    private val binding: RetryBinding
) : RecyclerView.ViewHolder(binding.root)
