package app.incentive.holder

import cashier.PvCashierListResult
import app.charge.PvMixedAdapter
import app.holder.PayInfoItemHolder
import app.incentive.binding.VipStatusBinding
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

/**
 * Shows the user id, or a not-logged-in label, together with a VIP status label taken from the
 * wallet in the cashier result.
 */
class VipStatusViewHolder(
    private val binding: VipStatusBinding,
) : PayInfoItemHolder(binding.root) {

    /**
     * The account is fetched once, at construction. Its status is read on each bind, so a login
     * change shows up on the next rebind.
     */
    private val account: PvIAccount = requireAccount()

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        binding.pvTvUserId.text =
            if (account.status == PvIAccount.PvAccountStatus.LOGIN) account.userId else LocalizedStrings.getString2(StringRes2.notLoggedIn)

        val dataObj = item.data as? PvCashierListResult
        // A missing result, wallet or status falls back to 0.
        val vipStatus = dataObj?.wallet?.vipStatus ?: 0
        // Only 1 and 2 have their own labels; any other value, such as 0 or 3, shows
        // vipStatusOther.
        when (vipStatus) {
            1 -> binding.pvTvVipStatus.text = LocalizedStrings.getString2(StringRes2.vipStatus1)
            2 -> binding.pvTvVipStatus.text = LocalizedStrings.getString2(StringRes2.vipStatus2)
            else -> binding.pvTvVipStatus.text = LocalizedStrings.getString2(StringRes2.vipStatusOther)
        }
    }
}
