/*
 * Fills a slot in the pay list with a holder that does nothing. It ignores countdown ticks, reset
 * runs only the base reset, and bind leaves the view as inflated.
 */
package app.incentive.holder

import app.charge.PvMixedAdapter
import app.databinding.PlaceholderItemBinding
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

internal class PlaceholderViewHolder(private val binding: PlaceholderItemBinding) :
    PayInfoItemHolder(binding.getRoot()), RemainTimeListener {
    //倒计时监听
    override fun onRemainTimeChanged(remainTime: Long) {
        //占位符不需要更新
    }

    override fun reset() {
        super.reset()
        //无需重置
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        //占位符不需要绑定数据
    }
}
