/*
 * Row holder for a plain View built in code by SpacerAdapter.
 */
package albetec

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacerViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

}
