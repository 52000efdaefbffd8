package app.holder

import android.view.View
import app.charge.PvMixedAdapter
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

/**
 * Fixes both type parameters.
 */
abstract class PayInfoItemHolder(itemView: View) :
    AbstractItemHolder<PvPayInfoItem, PvMixedAdapter>(itemView)
