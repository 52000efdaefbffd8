package app.cashier.mock

import cashier.PvCashierData
import cashier.PvCheckoutWallet
import cashier.PvReturningUsrPayData
import cashier.PvLordeRexSimpleData
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo
import com.torbedor.read.welriria.incentive.api.model.PvRetainGearConfig
import app.unlock.stat.LocalizedStrings
import app.theme.StringRes2

/**
 * Builds fake cashier payloads from a mock case name; any unrecognised name falls through to the
 * default (fullest) set of pay methods and gears.
 */
object CashierMockData {

    /**
     * Scene codes are passed as scene and embedded in productId, so they must stay distinct or
     * product ids collide.
     */
    private val googlePlay = 36
    private val paypal = 45
    private val stripe = 54
    private val payerMax = 133
    private val antom = 140

    /**
     * Builds one pay method per entry in types, in order; an empty list gives no pay methods.
     * Example: basePriceCent 99, third type (i = 2) without subscription gives productId
     * "prod_mock_99_<scene>" and origin price 99 + 3 * 100 = 399.
     */
    private fun buildPayMethods(
        types: List<Int>,
        basePriceCent: Int,
        isSubscribe: Boolean = false,
    ): List<PvCheckoutGearPayMethod> {
        return types.mapIndexed { i, payType ->
            val diffText = when (i) {
                0 -> getFormattedString(StringRes2.payMethodDiff, "$1.00")
                1 -> getFormattedString(StringRes2.payMethodDiff, "$2.00")
                2 -> getFormattedString(StringRes2.payMethodDiff, "20%")
                3 -> getFormattedString(StringRes2.payMethodDiff, "$3.00")
                else -> getFormattedString(StringRes2.payMethodDiff, "30%")
            }
            val subscriptionText: String? = if (isSubscribe) {
                "First week only {dis_price},then {source_price}/week"  // 订阅态 subscription_text，带 {变量}
            } else {
                null
            }
            PvCheckoutGearPayMethod(
                scene = payType,
                productId = "prod_mock_${basePriceCent}_$payType",
                planPrice = if (isSubscribe) "plan_mock_${basePriceCent}_$payType" else null,
                displayPrice = basePriceCent,
                displayOriginPrice = if (isSubscribe) 32225 else basePriceCent + (i + 1) * 100,
                bestOption = if (isSubscribe) 1 else 0,
                subscriptionText = subscriptionText,
            ).apply {
                // diffLocal is set after construction, so it is not part of the constructor call
                // above.
                diffLocal = diffText
            }
        }
    }

    private fun getString(resId: Int): String {
        return LocalizedStrings.getString2(resId)
    }

    private fun getFormattedString(resId: Int, vararg args: Any): String {
        return LocalizedStrings.getFormattedStringArgs(resId, *args)
    }

    /**
     * A "vip_" prefix selects the VIP branch, which returns early; every other name builds the
     * recharge/subscribe layout below.
     */
    fun buildMockCashier(mockCase: String): PvCashierData {
        val isVipCase = mockCase.startsWith("vip_")
        if (isVipCase) {
            // Only "vip_single_gear" (1) and "vip_expired" (2) are named; other "vip_" names,
            // including "vip_with_retention", get 0.
            val subscribeType = when (mockCase) {
                "vip_single_gear" -> 1
                "vip_expired" -> 2
                else -> 0
            }
            // Only subscribeType 1 gets a future expiry; "vip_expired" has type 2 but expiry 0.
            // The L suffix matters: 30 days is 2,592,000,000 ms, above Int.MAX_VALUE
            // (2,147,483,647).
            val expireTime = if (subscribeType == 1) {
                System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
            } else {
                0L
            }
            val wallet = PvCheckoutWallet(
                amount = 100,
                tempGold = 20,
                msgBoxNum = 0,
                subscribeType = subscribeType,
                expireTime = expireTime,
            )

            // Used for the weekly and single gears only; month and year pass their own base
            // prices.
            val basePrice = 599

            // Keep this list in step with the types passed to buildPayMethods for the same case: 2
            // methods for single gear, 3 for expired, 5 otherwise.
            val payMethods = when (mockCase) {
                "vip_single_gear" -> {
                    listOf(
                        PvPayMethodInfo(name = "Google Play", scene = googlePlay, image = "", subname = "", tips = "Google Account", 0),
                        PvPayMethodInfo(name = "PayPal", scene = paypal, image = "", subname = "", tips = "PayPal Account", 0),
                    )
                }

                "vip_expired" -> {
                    listOf(
                        PvPayMethodInfo(name = "Google Play", scene = googlePlay, image = "", subname = "", tips = "Google Account", 0),
                        PvPayMethodInfo(name = "PayPal", scene = paypal, image = "", subname = "", tips = "PayPal Account", 0),
                        PvPayMethodInfo(name = "Stripe", scene = stripe, image = "", subname = "", tips = "Stripe Account", 0),
                    )
                }

                else -> {
                    listOf(
                        PvPayMethodInfo(name = "Google Play", scene = googlePlay, image = "", subname = "", tips = "Google Account", 0),
                        PvPayMethodInfo(name = "PayPal", scene = paypal, image = "", subname = "", tips = "PayPal Account", 0),
                        PvPayMethodInfo(name = "Stripe", scene = stripe, image = "", subname = "", tips = "Stripe Account", 0),
                        PvPayMethodInfo(name = "PayerMax", scene = payerMax, image = "", subname = "", tips = "PayerMax Account", 0),
                        PvPayMethodInfo(name = "Antom", scene = antom, image = "", subname = "", tips = "Antom Account", 0),
                    )
                }
            }

            // Invoked once when the result is built.
            val buildVipGears: () -> List<PvCheckoutGear> = {
                if (mockCase == "vip_single_gear") {
                    listOf(
                        PvCheckoutGear(
                            gearBizType = "gear",
                            gearUniqueId = "vip_single_week",
                            gamePrice = 1060,
                            dayCount = 1,
                            langChargeAmount = 0,
                            langSend = 0,
                            weight = 2,
                            discountRatio = 1,
                            cornerMark = "Limited Offer",
                            cornerId = 1,
                            countdown = 0,
                            payMethods = buildPayMethods(
                                types = listOf(googlePlay, paypal),
                                basePriceCent = basePrice,
                                isSubscribe = true,
                            ),
                        )
                    )
                } else {
                    // Week, month and year gears with weights 2, 3, 4; "vip_expired" strips every
                    // corner mark and countdown so no promotion shows.
                    listOf(
                        PvCheckoutGear(
                            gearBizType = "gear",
                            gearUniqueId = "vip_week",
                            gamePrice = 1060,
                            dayCount = 0,
                            langChargeAmount = 0,
                            langSend = 0,
                            weight = 2,
                            discountRatio = 1,
                            cornerMark = if (mockCase == "vip_expired") null else "LIMITED TIME",
                            cornerId = if (mockCase == "vip_expired") 0 else 1,
                            countdown = 0,
                            payMethods = buildPayMethods(
                                types = if (mockCase == "vip_expired") {
                                    listOf(googlePlay, paypal, stripe)
                                } else {
                                    listOf(googlePlay, paypal, stripe, payerMax, antom)
                                },
                                basePriceCent = basePrice,
                                isSubscribe = true,
                            ),
                        ),
                        PvCheckoutGear(
                            gearBizType = "gear",
                            gearUniqueId = "vip_month",
                            gamePrice = 1060,
                            dayCount = 1,
                            langChargeAmount = 0,
                            langSend = 0,
                            weight = 3,
                            discountRatio = 1,
                            cornerMark = if (mockCase == "vip_expired") null else "LIMITED",
                            cornerId = if (mockCase == "vip_expired") 0 else 3,
                            countdown = if (mockCase == "vip_expired") 0 else 7200,
                            payMethods = buildPayMethods(
                                types = if (mockCase == "vip_expired") {
                                    listOf(googlePlay, paypal, stripe)
                                } else {
                                    listOf(googlePlay, paypal, stripe, payerMax, antom)
                                },
                                basePriceCent = 1999,
                                isSubscribe = true,
                            ),
                        ),
                        PvCheckoutGear(
                            gearBizType = "gear",
                            gearUniqueId = "vip_year",
                            gamePrice = 1060,
                            dayCount = 0,
                            langChargeAmount = 0,
                            langSend = 0,
                            weight = 4,
                            discountRatio = 1,
                            cornerMark = if (mockCase == "vip_expired") null else "ONLY TODAY",
                            cornerId = if (mockCase == "vip_expired") 0 else 4,
                            countdown = if (mockCase == "vip_expired") 0 else 3600,
                            payMethods = buildPayMethods(
                                types = if (mockCase == "vip_expired") {
                                    listOf(googlePlay, paypal, stripe)
                                } else {
                                    listOf(googlePlay, paypal, stripe, payerMax, antom)
                                },
                                basePriceCent = 8999,
                                isSubscribe = true,
                            ),
                        ),
                    )
                }
            }

            // The single-gear case shows no short play list at all.
            val ixdaTraList = if (mockCase == "vip_single_gear") {
                emptyList<PvLordeRexSimpleData>()
            } else {
                listOf(
                    PvLordeRexSimpleData(
                        bookId = "mock_1",
                        bookName = "VIP drama 1",
                        bookCover = "https://dummyimage.com/240x320/3b1f1f/ffffff.png&text=VIP+1",
                    ),
                    PvLordeRexSimpleData(
                        bookId = "mock_2",
                        bookName = "VIP drama 2",
                        bookCover = "https://dummyimage.com/240x320/3b2f4f/ffffff.png&text=VIP+2",
                    ),
                    PvLordeRexSimpleData(
                        bookId = "mock_3",
                        bookName = "VIP drama 3",
                        bookCover = "https://dummyimage.com/240x320/1f2f3b/ffffff.png&text=VIP+3",
                    ),
                    PvLordeRexSimpleData(
                        bookId = "mock_4",
                        bookName = "VIP drama 4",
                        bookCover = "https://dummyimage.com/240x320/2a1d2a/ffffff.png&text=VIP+4",
                    ),
                    PvLordeRexSimpleData(
                        bookId = "mock_5",
                        bookName = "VIP drama 5",
                        bookCover = "https://dummyimage.com/240x320/233b1f/ffffff.png&text=VIP+5",
                    ),
                    PvLordeRexSimpleData(
                        bookId = "mock_6",
                        bookName = "VIP drama 6",
                        bookCover = "https://dummyimage.com/240x320/3b3320/ffffff.png&text=VIP+6",
                    ),
                )
            }

            // retainGearId must equal the gearUniqueId of the gear in vipRetainGears
            // ("vip_week_retain"); its duration 600 matches that gear's countdown.
            val vipRetentionConfig = listOf(
                PvRetainGearConfig(
                    retainGearId = "vip_week_retain",
                    retainInfo = "no_click_retention",
                    retainDuration = 600,
                ),
            )
            // Config and retain gears are both attached only for "vip_with_retention", so one
            // never appears without the other.
            val vipRetainGears = if (mockCase == "vip_with_retention") {
                listOf(
                    PvCheckoutGear(
                        gearBizType = "gear",
                        gearUniqueId = "vip_week_retain",
                        gamePrice = 1060,
                        dayCount = 1,
                        langChargeAmount = 0,
                        langSend = 0,
                        weight = 2,
                        discountRatio = 1,
                        cornerMark = "Limited Offer",
                        cornerId = 1,
                        countdown = 600,
                        payMethods = buildPayMethods(
                            types = listOf(googlePlay, paypal),
                            basePriceCent = 299,
                            isSubscribe = true,
                        ),
                    ),
                )
            } else {
                null
            }
            // schemId embeds the case name, so each mock case gets a distinct scheme id.
            return PvCashierData(
                "new_cashier",
                schemId = "mock_scheme_id_$mockCase",
                checkoutWallet = wallet,
                payWayList = payMethods,
                gearList = buildVipGears(),
                retainGearConfig = if (mockCase == "vip_with_retention") vipRetentionConfig else null,
                retainGearList = vipRetainGears,
                ixdaTraList = ixdaTraList,
            )
        }

        // Balances: "cashier_zero_balance" 0/0, "cashier_vip_user" 100/20, everything else 360/80.
        val amount = if (mockCase == "cashier_zero_balance") 0 else if (mockCase == "cashier_vip_user") 100 else 360
        val tempGold = if (mockCase == "cashier_zero_balance") 0 else if (mockCase == "cashier_vip_user") 20 else 80
        // Only "cashier_vip_user" is marked subscribed, with the same 30-day expiry as the VIP
        // branch.
        val subType = if (mockCase == "cashier_vip_user") 1 else 0

        val wallet = PvCheckoutWallet(
            amount = amount,
            tempGold = tempGold,
            msgBoxNum = 0,
            subscribeType = subType,
            expireTime = if (subType == 1) {
                System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
            } else {
                0L
            },
        )
        // "cashier_below_50" offers only the two methods that its single gear uses.
        val payMethods = if (mockCase == "cashier_below_50") {
            listOf(
                PvPayMethodInfo(name = "Google Play", scene = googlePlay, image = "", subname = "", tips = "Google Account", 0),
                PvPayMethodInfo(name = "PayPal", scene = paypal, image = "", subname = "", tips = "PayPal Account", 0),
            )
        } else {
            listOf(
                PvPayMethodInfo(name = "Google Play", scene = googlePlay, image = "", subname = "", tips = "Google Account", 0),
                PvPayMethodInfo(name = "PayPal", scene = paypal, image = "", subname = "", tips = "PayPal Account", 0),
                PvPayMethodInfo(name = "Stripe", scene = stripe, image = "", subname = "", tips = "Stripe Account", 0),
                PvPayMethodInfo(name = "PayerMax", scene = payerMax, image = "", subname = "", tips = "PayerMax Account", 0),
                PvPayMethodInfo(name = "Antom", scene = antom, image = "", subname = "", tips = "Antom Account", 0),
            )
        }

        // These flags remove a whole section: onlySubscribe drops the recharge block and
        // onlyRecharge drops the subscription block. "cashier_below_50" ignores both.
        val onlySubscribe = mockCase == "cashier_only_subscribe"
        val onlyRecharge = mockCase == "cashier_only_recharge"
        val gears = mutableListOf<PvCheckoutGear>()
        if (mockCase == "cashier_below_50") {
            // A single recharge gear with only two pay methods
            gears += listOf(
                PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "few_gear_1",
                    gamePrice = 1050,
                    dayCount = 1,
                    langChargeAmount = 100,
                    langSend = 10,
                    cornerMark = null,
                    cornerId = 0,
                    countdown = 0,
                    payMethods = listOf(
                        PvCheckoutGearPayMethod(scene = googlePlay, productId = "prod_few_1_google", displayPrice = 99, displayOriginPrice = 99),
                        PvCheckoutGearPayMethod(scene = paypal, productId = "prod_few_1_paypal", displayPrice = 99, displayOriginPrice = 99),
                    ),
                ),
            )
        } else {
            if (!onlySubscribe) {
                // Section title row rather than a purchasable gear: price 0, no pay methods, title
                // text carried in cornerMark. It must be added before the gears it heads.
                gears += PvCheckoutGear(
                    gearBizType = "recharge_text",
                    gearUniqueId = "title_recharge",
                    gamePrice = 0,
                    dayCount = 0,
                    langChargeAmount = 0,
                    langSend = 0,
                    cornerMark = getString(StringRes2.rechargeTitle),
                    cornerId = 0,
                    countdown = 0,
                    payMethods = null,
                )
                // Recharge gears ascend in price (99, 299, 499, 999) and in
                // langChargeAmount/langSend. Only the third and fourth have countdowns (3600 and
                // 1800).
                gears += PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_1",
                    gamePrice = 1050,
                    dayCount = 1,
                    langChargeAmount = 100,
                    langSend = 10,
                    cornerMark = getString(StringRes2.firstGearCorner),
                    cornerId = 1,
                    countdown = 0,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 99,
                        isSubscribe = false,
                    ),
                )
                gears += PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_2",
                    gamePrice = 1050,
                    dayCount = 0,
                    langChargeAmount = 300,
                    langSend = 50,
                    cornerMark = "+15%",
                    cornerId = 2,
                    countdown = 0,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 299,
                        isSubscribe = false,
                    ),
                )
                gears += PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_3",
                    gamePrice = 1050,
                    dayCount = 0,
                    langChargeAmount = 500,
                    langSend = 100,
                    cornerMark = getString(StringRes2.countdownGearCorner),
                    cornerId = 3,
                    countdown = 3600,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 499,
                        isSubscribe = false,
                    ),
                )
                gears += PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_4",
                    gamePrice = 1050,
                    dayCount = 0,
                    langChargeAmount = 1000,
                    langSend = 300,
                    cornerMark = getString(StringRes2.fourthGearCorner),
                    cornerId = 4,
                    countdown = 1800,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 999,
                        isSubscribe = false,
                    ),
                )
            }

            if (!onlyRecharge) {
                // Title row for the subscription section, with the same shape as the recharge
                // title but a different gearBizType.
                gears += PvCheckoutGear(
                    gearBizType = "sub_recharge_text",
                    gearUniqueId = "title_sub",
                    gamePrice = 0,
                    dayCount = 0,
                    langChargeAmount = 0,
                    langSend = 0,
                    cornerMark = getString(StringRes2.subscribeTitle),
                    cornerId = 0,
                    countdown = 0,
                    payMethods = null,
                )
                // Subscription gears are weighted 1 and 2 and go through buildPayMethods with
                // isSubscribe, so they get plan ids and the fixed origin price.
                gears += PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_sub_1",
                    gamePrice = 1060,
                    dayCount = 0,
                    langChargeAmount = 0,
                    langSend = 0,
                    weight = 1,
                    discountRatio = 1,
                    cornerMark = getString(StringRes2.firstSubscribeGearCorner),
                    cornerId = 1,
                    countdown = 0,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 599,
                        isSubscribe = true,
                    ),
                )
                gears += PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_sub_2",
                    gamePrice = 1060,
                    dayCount = 0,
                    langChargeAmount = 0,
                    langSend = 0,
                    weight = 2,
                    discountRatio = 1,
                    cornerMark = getString(StringRes2.secondSubscribeGearCorner),
                    cornerId = 2,
                    countdown = 0,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 1990,
                        isSubscribe = true,
                    ),
                )

            }
        }

        // Points at "many_gear_1". That gear is always present here because
        // "cashier_with_retention" sets neither section flag and is not "cashier_below_50".
        val cashierRetentionConfig = if (mockCase == "cashier_with_retention") {
            listOf(
                PvRetainGearConfig(
                    retainGearId = "many_gear_1",
                    retainInfo = "no_click_retention",
                    retainDuration = 600,
                ),
            )
        } else {
            null
        }
        // The retain gear has its own id ("many_gear_1_retain") and only two pay methods, with a
        // 600 countdown matching retainDuration.
        val cashierRetainGears = if (mockCase == "cashier_with_retention") {
            listOf(
                PvCheckoutGear(
                    gearBizType = "gear",
                    gearUniqueId = "many_gear_1_retain",
                    gamePrice = 1050,
                    dayCount = 1,
                    langChargeAmount = 100,
                    langSend = 50,
                    cornerMark = getString(StringRes2.countdownGearCorner),
                    cornerId = 3,
                    countdown = 600,
                    payMethods = buildPayMethods(
                        types = listOf(googlePlay, paypal),
                        basePriceCent = 99,
                        isSubscribe = false,
                    ),
                ),
            )
        } else {
            null
        }

        // ixdaTraList is not passed here, unlike the VIP branch, so it takes whatever default
        // the constructor has.
        return PvCashierData(
            "new_cashier",
            schemId = "mock_scheme_id_$mockCase",
            checkoutWallet = wallet,
            payWayList = payMethods,
            gearList = gears,
            retainGearConfig = cashierRetentionConfig,
            retainGearList = cashierRetainGears,
        )
    }

    /**
     * Single discounted gear for a returning user: price 99 against origin 299, with a 600
     * countdown repeated in countDown.
     */
    fun buildReturningMock(): PvReturningUsrPayData {
        val returningPayMethods = listOf(
            PvCheckoutGearPayMethod(scene = googlePlay, productId = "prod_mock_return_${googlePlay}", displayPrice = 99, displayOriginPrice = 299, subscriptionText = null),
            PvCheckoutGearPayMethod(scene = paypal, productId = "prod_mock_return_${paypal}", displayPrice = 99, displayOriginPrice = 299, subscriptionText = null),
        )
        val returningGear = PvCheckoutGear(
            gearBizType = "gear",
            gearUniqueId = "mock_returning_gear",
            gamePrice = 1050,
            dayCount = 1,
            langChargeAmount = 150,
            langSend = 50,
            cornerMark = getString(StringRes2.countdownGearCorner),
            cornerId = 4,
            countdown = 600,
            payMethods = returningPayMethods,
        )
        // Matches the two pay methods on returningGear.
        val mockPayWays = listOf(
            PvPayMethodInfo(name = "Google Play", scene = googlePlay, image = "", subname = "", tips = "Google Account", 0),
            PvPayMethodInfo(name = "PayPal", scene = paypal, image = "", subname = "", tips = "PayPal Account", 0),
        )
        return PvReturningUsrPayData(
            returnedInfo = returningGear,
            paymentMethod = mockPayWays,
            countDown = 600,
        )
    }
}
