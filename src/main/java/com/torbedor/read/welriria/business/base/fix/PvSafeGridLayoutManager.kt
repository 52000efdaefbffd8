package com.torbedor.read.welriria.business.base.fix

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.read.welriria.PvLOG

/**
 * GridLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBoundsException
 * when the data changes during a layout pass: that pass is skipped and the next one lays out anew.
 */
open class PvSafeGridLayoutManager : GridLayoutManager {

    constructor(context: Context, spanCount: Int) : super(context, spanCount)

    constructor(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
        super(context, spanCount, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            PvLOG.logErrorWithThrowable("PvSafeGridLayoutManager", "onLayoutChildren", e)
        }
    }
}
