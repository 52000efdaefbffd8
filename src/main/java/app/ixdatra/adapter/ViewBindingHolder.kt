/*
 * Holder that keeps the ChipGroupBinding it was built from, so callers can reach that binding's
 * views.
 */
package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ChipGroupBinding

class ViewBindingHolder(viewBind: ChipGroupBinding): RecyclerView.ViewHolder(viewBind.root){
    val binding:  ChipGroupBinding = viewBind;
}
