/*
 * Declares a label view built on BaseView and ViewContract, adding no members of its own.
 */
package app.refresh.view

import android.content.Context
import android.util.AttributeSet
import base.BaseView
import contract.ViewContract

class LabelView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseView(context, attrs, defStyleAttr), ViewContract {
}
