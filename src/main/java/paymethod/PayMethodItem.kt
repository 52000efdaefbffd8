package paymethod

/**
 * One pay method button of the retention pay dialogs: the recharge type it pays with, its name
 * and icon, the discount badge text (the pay way's diffLocal) and the price description line.
 */
data class PayMethodItem(
    val type: Int,
    val name: String,
    val imageUrl: String?,
    val discount: String?,
    val desc: String,
) {
    val rechargeType: Int get() = type

    val diffLocal: String? get() = discount
}
