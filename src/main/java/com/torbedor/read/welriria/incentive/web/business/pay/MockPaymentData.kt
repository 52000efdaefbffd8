/*
 * Builds fixed, in-memory cashier data for the payment page. scenarioFor turns a case id into
 * preset flags. createScenario then assembles one Scenario: a rechargeList with one PvRecharge per
 * badge-map key, each with its own gears, plus a clause text, an empty PvWallet and six drama
 * entries. The keys of paymentBadgeTexts decide which recharge types exist and in what order, and
 * the returned icon map uses the same keys.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import resource.DrawableIds
import cashier.PvCashierListResult
import cashier.PvRecharge
import cashier.PvLordeRexSimpleData
import cashier.PvWallet
import com.torbedor.read.welriria.incentive.api.model.PvGear

object MockPaymentData {

    /**
     * cashierData is what the page renders. The two maps and initialSelectedType use the same
     * recharge-type ints as cashierData.rechargeList.
     */
    data class Scenario(
        val cashierData: PvCashierListResult,
        val initialSelectedType: Int,
        val startExpanded: Boolean,
        val maskedAccount: String,
        val paymentBadgeTexts: Map<Int, String>,
        val mockIconResMap: Map<Int, Int>
    )

    /**
     * Matching is exact and case-sensitive, and null or any unknown id falls to the "all_tags"
     * preset. For example, scenarioFor(null) gives schemeId "vip_mock_all_tags" with seven methods
     * of four gears each.
     */
    fun scenarioFor(caseId: String?): Scenario {
        return when (caseId) {
            "all_tags_expanded" -> createScenario("all_tags_expanded", startExpanded = true, singleGear = false)
            "single_gear" -> createScenario("single_gear", startExpanded = false, singleGear = true)
            else -> createScenario("all_tags", startExpanded = false, singleGear = false)
        }
    }

    private fun createScenario(caseId: String, startExpanded: Boolean, singleGear: Boolean): Scenario {
        // linkedMapOf keeps insertion order, so this order becomes the order of rechargeList. Type
        // 36 maps to an empty string rather than being left out, so its discountPercent is "" and
        // not null.
        val paymentBadgeTexts = linkedMapOf(
            36 to "",           // no badge
            45 to "-$3.00",     // PayPal
            54 to "-$2.00",     // Stripe
            1400001 to "-$1.50", // AlipayHK
            1400004 to "-$1.20", // DANA
            1400011 to "-$1.00", // GCash
            1400008 to "-$0.80"  // GrabPay
        )

        // Each key here matches a key of paymentBadgeTexts. A type added there without an entry
        // here has no icon in this map.
        val mockIconResMap = mapOf(
            36 to DrawableIds.iconPoints,
            45 to DrawableIds.iconPaypal,
            54 to DrawableIds.iconStripe,
            1400001 to DrawableIds.iconWallet,
            1400004 to DrawableIds.iconWallet,
            1400011 to DrawableIds.iconWallet,
            1400008 to DrawableIds.iconWallet
        )

        // Derives all three ids from rechargeType and index, so ids are unique within a scenario;
        // for example, type 45 with index 2 gives product_id "mock_45_2".
        fun createGear(
            rechargeType: Int,
            index: Int,
            cycle: Int,
            cycleStr: String,
            localPrice: String,
            offerPrice: String,
            basePrice: Int,
            realPrice: Int,
            mark: String,
            countDown: Long,
            recommend: Int = 0
        ): PvGear {
            return PvGear(
                mark = mark,
                cycle_str = cycleStr,
                product_id = "mock_${rechargeType}_$index",
                pid = "mock_source_${rechargeType}_$index",
                plan_id = "mock_product_${rechargeType}_$index",
                local_price = localPrice,
                recommend = recommend,
                local_price_offer = offerPrice,
                countTime = countDown,
                base_price = basePrice,
                thirdPayAccount = "56****78@mail.example",
                cycle = cycle,
                real_price = realPrice,
                source_type = 1060,
                rechargeType = rechargeType,
            )
        }

        // Reads singleGear from the enclosing call. The single-gear preset keeps only the
        // recommended index-0 gear, so it has 7 gears in all; otherwise each method gets four, so
        // 28 in all.
        fun createGears(rechargeType: Int): List<PvGear> {
            return if (singleGear) {
                listOf(
                    createGear(
                        rechargeType, 0, 2, "Week",
                        "\u2248HK$322.25K", "\u2248HK$122.25K",
                        3222500, 1222500, "Time limited offer", 0L, recommend = 1
                    )
                )
            } else {
                // Only the Month and Year gears get a nonzero countDown (2 * 60 * 60 = 7200 and 60
                // * 60 = 3600). The Day gear's mark depends on rechargeType, and an unlisted type
                // such as 36 gets "Points bonus".
                listOf(
                    createGear(
                        rechargeType, 0, 2, "Week",
                        "\u2248HK$322.25K", "\u2248HK$122.25K",
                        3222500, 1222500, "Time limited offer", 0L, recommend = 1
                    ),
                    createGear(
                        rechargeType, 1, 3, "Month",
                        "\u2248HK$488.00K", "\u2248HK$288.00K",
                        4880000, 2880000, "", 2 * 60 * 60L
                    ),
                    createGear(
                        rechargeType, 2, 4, "Year",
                        "\u2248HK$888.00K", "\u2248HK$488.00K",
                        8880000, 4880000, "HOT", 60 * 60L
                    ),
                    createGear(
                        rechargeType, 3, 1, "Day",
                        "\u2248HK$88.00K", "\u2248HK$58.00K",
                        880000, 580000, when (rechargeType) {
                            45 -> "PayPal bonus"
                            54 -> "Stripe bonus"
                            1400001 -> "AlipayHK bonus"
                            1400004 -> "DANA bonus"
                            1400008 -> "GrabPay bonus"
                            1400011 -> "GCash bonus"
                            else -> "Points bonus"
                        }, 0L
                    )
                )
            }
        }

        // Type, image id "mock_<type>" and badge all come from the same key, so
        // paymentBadgeTexts[rechargeType] is never null here.
        val availableMethods = paymentBadgeTexts.keys.map { rechargeType ->
            PvRecharge(
                gearList = createGears(rechargeType),
                imgUrl = "mock_$rechargeType",
                rechargeType = rechargeType,
                accountName = "56****78@mail.example",
                discountPercent = paymentBadgeTexts[rechargeType]
            )
        }

        // caseId shows up only in schemeId. initialSelectedType 45 is one of the built keys, so
        // the preselection matches a real method.
        return Scenario(
            cashierData = PvCashierListResult(
                clause = """
                    The Price: mock payment clause.
                    Renewal: mock renewal text.
                    Cancellation: mock cancellation text.
                """.trimIndent(),
                rechargeList = availableMethods,
                schemeId = "vip_mock_$caseId",
                wallet = PvWallet(),
                ixdaTraList = createVipDramas()
            ),
            // default selection: PayPal
            initialSelectedType = 45,
            startExpanded = startExpanded,
            maskedAccount = "56****78@mail.example",
            paymentBadgeTexts = paymentBadgeTexts,
            mockIconResMap = mockIconResMap
        )
    }

    private fun createVipDramas(): List<PvLordeRexSimpleData> {
        return listOf(
            PvLordeRexSimpleData(
                playId = "mock_1",
                playName = "VIP drama 1",
                coverUrl = "https://dummyimage.com/240x320/3b1f1f/ffffff.png&text=VIP+1"
            ),
            PvLordeRexSimpleData(
                playId = "mock_2",
                playName = "VIP drama 2",
                coverUrl = "https://dummyimage.com/240x320/3b2f4f/ffffff.png&text=VIP+2"
            ),
            PvLordeRexSimpleData(
                playId = "mock_3",
                playName = "VIP drama 3",
                coverUrl = "https://dummyimage.com/240x320/1f2f3b/ffffff.png&text=VIP+3"
            ),
            PvLordeRexSimpleData(
                playId = "mock_4",
                playName = "VIP drama 4",
                coverUrl = "https://dummyimage.com/240x320/2a1d2a/ffffff.png&text=VIP+4"
            ),
            PvLordeRexSimpleData(
                playId = "mock_5",
                playName = "VIP drama 5",
                coverUrl = "https://dummyimage.com/240x320/233b1f/ffffff.png&text=VIP+5"
            ),
            PvLordeRexSimpleData(
                playId = "mock_6",
                playName = "VIP drama 6",
                coverUrl = "https://dummyimage.com/240x320/3b3320/ffffff.png&text=VIP+6"
            )
        )
    }
}
