/*
 * Carries the parameters for opening a pay page and converts them to and from an Android Bundle.
 * createBundle writes flat string, boolean and int entries under fixed keys. fromBundle reads the
 * same keys back through Builder, turns absent or null strings into empty strings, and gathers any
 * "extra_param_"-prefixed strings into extraParams. Extension members in the companion then
 * classify an instance by payForm, VIP status and episode orders. They decide the retain position,
 * whether the page was opened from the player, and whether only subscription is shown.
 */
package pay.options

import androidx.compose.runtime.Immutable

/**
 * Compose treats instances as immutable, so fields must not change after construction;
 * Builder.build hands over a copied extraParams map for that reason.
 */
@Immutable
data class PvPayPageOptions(
    val lordeRexId: String = "",
    val lordeRexName: String = "",
    val episodeId: String = "",
    val episodeOrder: String = "",
    val episodeName: String = "",
    val startOrder: String = "",
    val payForm: String? = null,
    val price: String = "",
    val isVipBenefits: Boolean = false,
    val putUserByDrama: String? = "1",
    val extraParams: Map<String, String> = emptyMap(),

    val adIsAvailable: Boolean? = false,
    val adIsOneAdUnlock: Boolean? = false,
    val adShowCountDenominator: Int? = 0,
    val adShowCountMolecule: Int? = 0,
    val isOpenPlayByDeepLink: Boolean = false,
    val uuid: String? = null,
    val posId: String = ""
) {
    companion object {
        /**
         * One shared instance built from all constructor defaults, so default returns the same
         * object every call; its putUserByDrama is "1", unlike Builder's empty default.
         */
        private val DEFAULT = PvPayPageOptions()
        val default: PvPayPageOptions
            get() = DEFAULT

        /**
         * Nullable strings are stored as null and come back from fromBundle as "". The payFrom
         * argument is stored under key "payFrom" and returns as payForm. The token is stored as
         * "idrama_pay_listener_token" and returns as uuid.
         */
        @Suppress("SameParameterValue")
        fun createBundle(
            payListenerToken: String,
            lordeRexId: String?,
            lordeRexName: String?,
            episodeId: String?,
            episodeName: String?,
            startOrder: String?,
            episodeOrder: String?,
            price: String?,
            payFrom: String?,
            isVipBenefits: Boolean,
            putUserByDrama: String?,
            adIsAvailable: Boolean,
            adIsOneAdUnlock: Boolean,
            adShowCountDenominator: Int,
            adShowCountMolecule: Int,
            posId: String?
        ): android.os.Bundle {
            val bundle = android.os.Bundle()
            bundle.putString("idrama_pay_listener_token", payListenerToken)
            bundle.putString("lordeRexId", lordeRexId)
            bundle.putString("lordeRexName", lordeRexName)
            bundle.putString("episodeId", episodeId)
            bundle.putString("episodeName", episodeName)
            bundle.putString("startOrder", startOrder)
            bundle.putString("episodeOrder", episodeOrder)
            bundle.putString("price", price)
            bundle.putBoolean("isVipBenefits", isVipBenefits)
            bundle.putString("payFrom", payFrom)
            bundle.putString("putUserByDrama", putUserByDrama)
            bundle.putBoolean("adIsAvailable", adIsAvailable)
            bundle.putBoolean("adIsOneAdUnlock", adIsOneAdUnlock)
            bundle.putInt("adShowCountDenominator", adShowCountDenominator)
            bundle.putInt("adShowCountMolecule", adShowCountMolecule)
            bundle.putString("pos_id", posId)

            return bundle
        }

        fun fromBundle(bundle: android.os.Bundle?): PvPayPageOptions? {
            if (bundle == null) return null

            // Reads with a default map missing or null values to "", so only payForm, read without
            // a default, can stay null; setPosId turns a null posId into "". A missing
            // putUserByDrama yields "" rather than the constructor's "1".
            val builder = PvPayPageOptions.Builder()
                .setUuid(bundle.getString("idrama_pay_listener_token", ""))
                .setLordeRexId(bundle.getString("lordeRexId", ""))
                .setLordeRexName(bundle.getString("lordeRexName", ""))
                .setEpisodeId(bundle.getString("episodeId", ""))
                .setEpisodeOrder(bundle.getString("episodeOrder", ""))
                .setEpisodeName(bundle.getString("episodeName", ""))
                .setStartOrder(bundle.getString("startOrder", ""))
                .setPayForm(bundle.getString("payFrom"))
                .setPrice(bundle.getString("price", ""))
                .setVipBenefits(bundle.getBoolean("isVipBenefits"))
                .setPutUserByDrama(bundle.getString("putUserByDrama", ""))
                .setAdIsAvailable(bundle.getBoolean("adIsAvailable", false))
                .setAdIsOneAdUnlock(bundle.getBoolean("adIsOneAdUnlock", false))
                .setAdShowCountDenominator(bundle.getInt("adShowCountDenominator", 0))
                .setAdShowCountMolecule(bundle.getInt("adShowCountMolecule", 0))
                .setPosId(bundle.getString("pos_id"))


            // Iterate through the bundle keys to retrieve all extra parameters with the "extra_param_" prefix
            val keys = bundle.keySet()
            if (keys != null) {
                for (key in keys) {
                    if (key.startsWith("extra_param_")) {
                        val value = bundle.getString(key)
                        if (value != null) {
                            // The prefix "extra_param_" is 12 characters, so "extra_param_source"
                            // is stored as "source"; prefixed entries holding non-string values
                            // read as null and are skipped.
                            val originalKey = key.substring(12)
                            builder.putExtraParam(originalKey, value)
                        }
                    }
                }
            }

            // The result always has isOpenPlayByDeepLink false, since Builder offers no setter for
            // it.
            return builder.build()
        }

        /**
         * VIP takes precedence: isVipBenefits true with payForm "checkin_pop" still gives
         * "mine_vip_retain"; any other payForm, including null, gives "mine_topup_retain".
         */
        val PvPayPageOptions.fullCashierRetainPosition: String
            get() {
                return when {
                    isVipBenefits -> "mine_vip_retain"
                    payForm == "checkin_pop" -> "checkin_pop_retain"
                    else -> "mine_topup_retain"
                }
            }

        /**
         * Exactly these four payForm values count as player sources; null or any other value
         * returns false.
         */
        fun PvPayPageOptions.isFromPlayer(): Boolean {
            return payForm == "play_orderinsert" ||
                    payForm == "play_quality" ||
                    payForm == "play_download" ||
                    payForm == "play_unlock_subscribe"
        }

        fun PvPayPageOptions.isUnlockSubscribe(): Boolean {
            return payForm == "play_unlock_subscribe"
        }

        fun PvPayPageOptions.isFromPlayerUnlock(): Boolean {
            return payForm == "play_orderinsert"
        }

        /**
         * Compares the raw strings, so "03" and "3" do not match, while two empty strings count as
         * a single order.
         */
        fun PvPayPageOptions.isUnlockSingleOrder(): Boolean {
            return startOrder == episodeOrder
        }

        /**
         * Delegates to isUnlockSubscribe, so only payForm "play_unlock_subscribe" turns retention
         * off.
         */
        fun PvPayPageOptions.isNoRetention(): Boolean {
            return isUnlockSubscribe()
        }

        fun PvPayPageOptions.isOnlyShowSubscribe(): Boolean {
            return when {
                // Of the player sources, only "play_orderinsert" reaches the order comparison.
                // With episodeOrder "5" and startOrder "3", 5 > 3 gives true. Equal orders give
                // false, as do two unparsable strings, because both fall back to 1. Non-player
                // sources depend only on isVipBenefits.
                isFromPlayer() -> {
                    // 播放器中从清晰度购买、下载购买、分集购买跳转进来
                    payForm == "play_quality" ||
                            payForm == "play_download" ||
                            payForm == "play_unlock_subscribe" ||
                            episodeOrder.toIntOrNull() ?: 1 > startOrder.toIntOrNull() ?: 1
                }

                else -> isVipBenefits
            }
        }
    }

    /**
     * Mutable accumulator filled by fromBundle; each setter returns this same Builder for
     * chaining, and build may be called repeatedly, each call copying extraParams so later puts
     * leave earlier results unchanged.
     */
    class Builder {
        private var lordeRexId: String = ""
        private var lordeRexName: String = ""
        private var episodeId: String = ""
        private var episodeOrder: String = ""
        private var episodeName: String = ""
        private var startOrder: String = ""
        private var payForm: String? = null
        private var price: String = ""
        private var isVipBenefits: Boolean = false
        /**
         * Empty by default, unlike the data class default of "1", so instances built here without
         * setting it carry "".
         */
        private var putUserByDrama: String = ""
        private var extraParams: MutableMap<String, String> = mutableMapOf()
        private var adIsAvailable: Boolean = false
        private var adIsOneAdUnlock: Boolean = false
        private var adShowCountDenominator: Int = 0
        private var adShowCountMolecule: Int = 0
        private var uuid: String = ""
        /**
         * Inferred as String; setPosId replaces a null argument with "".
         */
        private var posId = ""

        fun setAdIsAvailable(adIsAvailable: Boolean): Builder {
            this.adIsAvailable = adIsAvailable
            return this
        }

        fun setAdIsOneAdUnlock(adIsOneAdUnlock: Boolean): Builder {
            this.adIsOneAdUnlock = adIsOneAdUnlock
            return this
        }

        /**
         * Stored as given; fromBundle supplies 0 when the key is absent.
         */
        fun setAdShowCountDenominator(adShowCountDenominator: Int): Builder {
            this.adShowCountDenominator = adShowCountDenominator
            return this
        }

        /**
         * Stored as given; fromBundle supplies 0 when the key is absent.
         */
        fun setAdShowCountMolecule(adShowCountMolecule: Int): Builder {
            this.adShowCountMolecule = adShowCountMolecule
            return this
        }

        /**
         * A repeated key replaces the earlier value.
         */
        fun putExtraParam(key: String, value: String): Builder {
            extraParams[key] = value
            return this
        }

        /**
         * uuid is passed as a non-null String, so built instances carry "" rather than null when
         * it was never set.
         */
        fun build(): PvPayPageOptions {
            return PvPayPageOptions(
                lordeRexId = lordeRexId,
                lordeRexName = lordeRexName,
                episodeId = episodeId,
                episodeOrder = episodeOrder,
                episodeName = episodeName,
                startOrder = startOrder,
                payForm = payForm,
                price = price,
                isVipBenefits = isVipBenefits,
                putUserByDrama = putUserByDrama,
                extraParams = extraParams.toMap(),
                adIsAvailable = adIsAvailable,
                adIsOneAdUnlock = adIsOneAdUnlock,
                adShowCountDenominator = adShowCountDenominator,
                adShowCountMolecule = adShowCountMolecule,
                isOpenPlayByDeepLink = false,
                uuid = uuid,
                posId = posId
            )
        }

        fun setEpisodeId(id: String): Builder {
            this.episodeId = id
            return this
        }

        fun setEpisodeName(name: String): Builder {
            this.episodeName = name
            return this
        }

        fun setEpisodeOrder(order: String): Builder {
            this.episodeOrder = order
            return this
        }

        fun setVipBenefits(isVip: Boolean): Builder {
            this.isVipBenefits = isVip
            return this
        }

        /**
         * Unlike the other string setters, this keeps null, so the companion checks see no payForm
         * and match none of their source values.
         */
        fun setPayForm(form: String?): Builder {
            this.payForm = form
            return this
        }

        fun setPosId(posId: String?): Builder {
            this.posId = posId ?: ""
            return this
        }

        fun setPrice(price: String): Builder {
            this.price = price
            return this
        }

        fun setPutUserByDrama(status: String): Builder {
            this.putUserByDrama = status
            return this
        }

        /**
         * fromBundle fills this from the pay listener token entry.
         */
        fun setUuid(uuid: String): Builder {
            this.uuid = uuid
            return this
        }

        fun setLordeRexId(id: String): Builder {
            this.lordeRexId = id
            return this
        }

        fun setLordeRexName(name: String): Builder {
            this.lordeRexName = name
            return this
        }

        /**
         * Kept as text; the companion compares it with episodeOrder both as a string and, in
         * isOnlyShowSubscribe, as a parsed Int.
         */
        fun setStartOrder(order: String): Builder {
            this.startOrder = order
            return this
        }
    }
}
