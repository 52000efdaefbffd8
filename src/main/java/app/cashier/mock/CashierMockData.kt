/*
 * Builds mock cashier payloads chosen by a case string. buildMockCashier first splits on the
 * "vip_" prefix. VIP cases return early with a subscription-only page of week, month and year
 * gears. Every other string falls into the recharge branch, where exact string matches switch
 * sections, wallet figures and retention on or off, and any unmatched string gets the full default
 * page. Both branches fill gear pay methods through buildPayMethods, which derives ids, list
 * prices and difference labels from a base price and each method's position, and they look up text
 * through the two LocalizedStrings helpers. buildReturningMock takes no case and always returns
 * the same single-gear offer.
 */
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

object CashierMockData {

    /**
     * Recharge-type codes used both in the page-level PvPayMethodInfo lists and in each gear's
     * payWays; buildPayMethods also embeds them in product and plan ids, so googlePlay with base
     * price 599 gives productId prod_mock_599_36.
     */
    private val googlePlay = 36
    private val paypal = 45
    private val stripe = 54
    private val payerMax = 133
    private val antom = 140

    /**
     * Makes one gear pay method per entry of types, in the same order, and every method gets
     * realPrice = basePriceCent. Only the position in the list decides the difference label and
     * the recharge list price; the type code does not, so reordering types changes which method
     * shows which difference. An empty types list yields an empty list.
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
            // Only subscription methods get cycle text, and its {dis_price} and {source_price}
            // placeholders stay literal here; recharge methods get null.
            val subscriptionText: String? = if (isSubscribe) {
                "First week only {dis_price},then {source_price}/week"  // 订阅态 subscription_text，带 {变量}
            } else {
                null
            }
            // For recharge gears the list price grows by 100 per position: base 299 gives
            // basePrice 399, 499, 599, 699 and 799 across five methods, all with realPrice 299.
            // Subscription methods instead all get a planId, userDiscount 1 and the fixed
            // basePrice 32225, whatever the base price.
            PvCheckoutGearPayMethod(
                rechargeType = payType,
                productId = "prod_mock_${basePriceCent}_$payType",
                planId = if (isSubscribe) "plan_mock_${basePriceCent}_$payType" else null,
                realPrice = basePriceCent,
                basePrice = if (isSubscribe) 32225 else basePriceCent + (i + 1) * 100,
                userDiscount = if (isSubscribe) 1 else 0,
                cycleDesc = subscriptionText,
            ).apply {
                // diffLocal is assigned inside apply after construction, so each method in the
                // returned list already carries its label.
                diffLocal = diffText
            }
        }
    }

    private fun getString(resId: Int): String {
        return LocalizedStrings.getString2(resId)
    }

    /**
     * The spread operator forwards args as separate vararg values rather than as one array, so a
     * single "$1.00" reaches the formatter as its first format argument.
     */
    private fun getFormattedString(resId: Int, vararg args: Any): String {
        return LocalizedStrings.getFormattedStringArgs(resId, *args)
    }

    /**
     * Strings starting with vip_ take the subscription branch and return from inside it. The
     * recharge branch recognises cashier_zero_balance, cashier_vip_user, cashier_below_50,
     * cashier_only_subscribe, cashier_only_recharge and cashier_with_retention, each by exact
     * match. Any other string, VIP or not, falls through to that branch's defaults.
     */
    fun buildMockCashier(mockCase: String): PvCashierData {
        val isVipCase = mockCase.startsWith("vip_")
        if (isVipCase) {
            // vip_single_gear makes the user a subscriber (1), vip_expired gives 2, and every
            // other VIP case, vip_with_retention included, gives 0.
            val subscribeType = when (mockCase) {
                "vip_single_gear" -> 1
                "vip_expired" -> 2
                else -> 0
            }
            // Only an active subscriber gets a future expiry. The L on 30 makes the product Long:
            // 30*24*60*60*1000 is 2,592,000,000 ms, above Int.MAX_VALUE of 2,147,483,647, so Int
            // arithmetic would overflow to a negative offset.
            val expireTime = if (subscribeType == 1) {
                System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
            } else {
                0L
            }
            val wallet = PvCheckoutWallet(
                coinCount = 100,
                bonusCount = 20,
                pointsCount = 0,
                vipStatus = subscribeType,
                expireTime = expireTime,
            )

            // Weekly price in cents, shared by the weekly gear and the single-gear case; the month
            // and year gears pass 1999 and 8999 directly.
            val basePrice = 599

            // The page-level method list grows with the case: two entries for vip_single_gear,
            // three for vip_expired and five otherwise. The gears below request the same type
            // codes in the same order, so every gear pay method has a matching page entry.
            val payMethods = when (mockCase) {
                "vip_single_gear" -> {
                    listOf(
                        PvPayMethodInfo(name = "Google Play", rechargeType = googlePlay, imageUrl = "", leftImageUrl = "", accountName = "Google Account", 0),
                        PvPayMethodInfo(name = "PayPal", rechargeType = paypal, imageUrl = "", leftImageUrl = "", accountName = "PayPal Account", 0),
                    )
                }

                "vip_expired" -> {
                    listOf(
                        PvPayMethodInfo(name = "Google Play", rechargeType = googlePlay, imageUrl = "", leftImageUrl = "", accountName = "Google Account", 0),
                        PvPayMethodInfo(name = "PayPal", rechargeType = paypal, imageUrl = "", leftImageUrl = "", accountName = "PayPal Account", 0),
                        PvPayMethodInfo(name = "Stripe", rechargeType = stripe, imageUrl = "", leftImageUrl = "", accountName = "Stripe Account", 0),
                    )
                }

                else -> {
                    listOf(
                        PvPayMethodInfo(name = "Google Play", rechargeType = googlePlay, imageUrl = "", leftImageUrl = "", accountName = "Google Account", 0),
                        PvPayMethodInfo(name = "PayPal", rechargeType = paypal, imageUrl = "", leftImageUrl = "", accountName = "PayPal Account", 0),
                        PvPayMethodInfo(name = "Stripe", rechargeType = stripe, imageUrl = "", leftImageUrl = "", accountName = "Stripe Account", 0),
                        PvPayMethodInfo(name = "PayerMax", rechargeType = payerMax, imageUrl = "", leftImageUrl = "", accountName = "PayerMax Account", 0),
                        PvPayMethodInfo(name = "Antom", rechargeType = antom, imageUrl = "", leftImageUrl = "", accountName = "Antom Account", 0),
                    )
                }
            }

            // Defined as a lambda and invoked once, when gearList is filled at the return.
            // vip_single_gear yields one recommended weekly gear. Every other VIP case yields
            // week, month and year gears with baseCycle 2, 3 and 4, and the month gear is the
            // recommended one.
            val buildVipGears: () -> List<PvCheckoutGear> = {
                if (mockCase == "vip_single_gear") {
                    listOf(
                        PvCheckoutGear(
                            elementType = "gear",
                            gearId = "vip_single_week",
                            sourceType = 1060,
                            recommend = 1,
                            coinAmount = 0,
                            bonusAmount = 0,
                            baseCycle = 2,
                            baseCycleCount = 1,
                            mark = "Limited Offer",
                            markType = 1,
                            countDown = 0,
                            payWays = buildPayMethods(
                                types = listOf(googlePlay, paypal),
                                basePriceCent = basePrice,
                                isSubscribe = true,
                            ),
                        )
                    )
                } else {
                    // For vip_expired every mark is cleared (null, markType 0) and every countdown
                    // is 0. Otherwise week, month and year carry mark types 1, 3 and 4, and month
                    // and year count down from 7200 and 3600.
                    listOf(
                        PvCheckoutGear(
                            elementType = "gear",
                            gearId = "vip_week",
                            sourceType = 1060,
                            recommend = 0,
                            coinAmount = 0,
                            bonusAmount = 0,
                            baseCycle = 2,
                            baseCycleCount = 1,
                            mark = if (mockCase == "vip_expired") null else "LIMITED TIME",
                            markType = if (mockCase == "vip_expired") 0 else 1,
                            countDown = 0,
                            payWays = buildPayMethods(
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
                            elementType = "gear",
                            gearId = "vip_month",
                            sourceType = 1060,
                            recommend = 1,
                            coinAmount = 0,
                            bonusAmount = 0,
                            baseCycle = 3,
                            baseCycleCount = 1,
                            mark = if (mockCase == "vip_expired") null else "LIMITED",
                            markType = if (mockCase == "vip_expired") 0 else 3,
                            countDown = if (mockCase == "vip_expired") 0 else 7200,
                            payWays = buildPayMethods(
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
                            elementType = "gear",
                            gearId = "vip_year",
                            sourceType = 1060,
                            recommend = 0,
                            coinAmount = 0,
                            bonusAmount = 0,
                            baseCycle = 4,
                            baseCycleCount = 1,
                            mark = if (mockCase == "vip_expired") null else "ONLY TODAY",
                            markType = if (mockCase == "vip_expired") 0 else 4,
                            countDown = if (mockCase == "vip_expired") 0 else 3600,
                            payWays = buildPayMethods(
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

            // Only vip_single_gear gets an empty list; every other VIP case gets the same six
            // fixed entries, mock_1 to mock_6.
            val ixdaTraList = if (mockCase == "vip_single_gear") {
                emptyList<PvLordeRexSimpleData>()
            } else {
                listOf(
                    PvLordeRexSimpleData(
                        playId = "mock_1",
                        playName = "VIP drama 1",
                        coverUrl = "https://dummyimage.com/240x320/3b1f1f/ffffff.png&text=VIP+1",
                    ),
                    PvLordeRexSimpleData(
                        playId = "mock_2",
                        playName = "VIP drama 2",
                        coverUrl = "https://dummyimage.com/240x320/3b2f4f/ffffff.png&text=VIP+2",
                    ),
                    PvLordeRexSimpleData(
                        playId = "mock_3",
                        playName = "VIP drama 3",
                        coverUrl = "https://dummyimage.com/240x320/1f2f3b/ffffff.png&text=VIP+3",
                    ),
                    PvLordeRexSimpleData(
                        playId = "mock_4",
                        playName = "VIP drama 4",
                        coverUrl = "https://dummyimage.com/240x320/2a1d2a/ffffff.png&text=VIP+4",
                    ),
                    PvLordeRexSimpleData(
                        playId = "mock_5",
                        playName = "VIP drama 5",
                        coverUrl = "https://dummyimage.com/240x320/233b1f/ffffff.png&text=VIP+5",
                    ),
                    PvLordeRexSimpleData(
                        playId = "mock_6",
                        playName = "VIP drama 6",
                        coverUrl = "https://dummyimage.com/240x320/3b3320/ffffff.png&text=VIP+6",
                    ),
                )
            }

            // Built for every VIP case but passed on only for vip_with_retention. Its targetGearId
            // names the retain gear built below, vip_week_retain, and not any entry of gearList.
            val vipRetentionConfig = listOf(
                PvRetainGearConfig(
                    targetGearId = "vip_week_retain",
                    retentionType = "no_click_retention",
                    countDown = 600,
                ),
            )
            // The retain gear is a weekly plan at base 299 with two pay methods and a countDown of
            // 600, the same as the config's. Other VIP cases pass null here, not an empty list.
            val vipRetainGears = if (mockCase == "vip_with_retention") {
                listOf(
                    PvCheckoutGear(
                        elementType = "gear",
                        gearId = "vip_week_retain",
                        sourceType = 1060,
                        recommend = 1,
                        coinAmount = 0,
                        bonusAmount = 0,
                        baseCycle = 2,
                        baseCycleCount = 1,
                        mark = "Limited Offer",
                        markType = 1,
                        countDown = 600,
                        payWays = buildPayMethods(
                            types = listOf(googlePlay, paypal),
                            basePriceCent = 299,
                            isSubscribe = true,
                        ),
                    ),
                )
            } else {
                null
            }
            // The leading "new_cashier" is passed positionally ahead of the named arguments.
            // pageRationList and retainGearList are both null unless the case is
            // vip_with_retention.
            return PvCashierData(
                "new_cashier",
                schemeId = "mock_scheme_id_$mockCase",
                wallet = wallet,
                payMethods = payMethods,
                gearList = buildVipGears(),
                pageRationList = if (mockCase == "vip_with_retention") vipRetentionConfig else null,
                retainGearList = vipRetainGears,
                ixdaTraList = ixdaTraList,
            )
        }

        // Wallet figures by case: cashier_zero_balance gives 0 coins and 0 bonus, cashier_vip_user
        // gives 100 and 20, and any other case gives 360 and 80.
        val amount = if (mockCase == "cashier_zero_balance") 0 else if (mockCase == "cashier_vip_user") 100 else 360
        val tempGold = if (mockCase == "cashier_zero_balance") 0 else if (mockCase == "cashier_vip_user") 20 else 80
        // Only cashier_vip_user is a subscriber, and only then does expireTime get the same 30-day
        // Long offset used in the VIP branch; everyone else gets 0.
        val subType = if (mockCase == "cashier_vip_user") 1 else 0

        val wallet = PvCheckoutWallet(
            coinCount = amount,
            bonusCount = tempGold,
            pointsCount = 0,
            vipStatus = subType,
            expireTime = if (subType == 1) {
                System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
            } else {
                0L
            },
        )
        // cashier_below_50 offers two page-level methods and every other non-VIP case offers five,
        // covering every type code its gears use.
        val payMethods = if (mockCase == "cashier_below_50") {
            listOf(
                PvPayMethodInfo(name = "Google Play", rechargeType = googlePlay, imageUrl = "", leftImageUrl = "", accountName = "Google Account", 0),
                PvPayMethodInfo(name = "PayPal", rechargeType = paypal, imageUrl = "", leftImageUrl = "", accountName = "PayPal Account", 0),
            )
        } else {
            listOf(
                PvPayMethodInfo(name = "Google Play", rechargeType = googlePlay, imageUrl = "", leftImageUrl = "", accountName = "Google Account", 0),
                PvPayMethodInfo(name = "PayPal", rechargeType = paypal, imageUrl = "", leftImageUrl = "", accountName = "PayPal Account", 0),
                PvPayMethodInfo(name = "Stripe", rechargeType = stripe, imageUrl = "", leftImageUrl = "", accountName = "Stripe Account", 0),
                PvPayMethodInfo(name = "PayerMax", rechargeType = payerMax, imageUrl = "", leftImageUrl = "", accountName = "PayerMax Account", 0),
                PvPayMethodInfo(name = "Antom", rechargeType = antom, imageUrl = "", leftImageUrl = "", accountName = "Antom Account", 0),
            )
        }

        // Each flag drops one section: only_subscribe skips the recharge rows, and only_recharge
        // skips the subscription rows. One string cannot equal both, so the two sections are never
        // both dropped.
        val onlySubscribe = mockCase == "cashier_only_subscribe"
        val onlyRecharge = mockCase == "cashier_only_recharge"
        // Rows are appended in list order, headers included. Traced through the code, the default
        // case gives 8 rows (recharge header, 4 recharge gears, subscription header, 2
        // subscription gears). cashier_only_recharge gives 5, cashier_only_subscribe gives 3 and
        // cashier_below_50 gives 1.
        val gears = mutableListOf<PvCheckoutGear>()
        // This gear's methods are built inline, so realPrice and basePrice are both 99 and no
        // diffLocal label is set, unlike gears built through buildPayMethods.
        if (mockCase == "cashier_below_50") {
            // A single recharge gear with only two pay methods
            gears += listOf(
                PvCheckoutGear(
                    elementType = "gear",
                    gearId = "few_gear_1",
                    sourceType = 1050,
                    recommend = 1,
                    coinAmount = 100,
                    bonusAmount = 10,
                    mark = null,
                    markType = 0,
                    countDown = 0,
                    payWays = listOf(
                        PvCheckoutGearPayMethod(rechargeType = googlePlay, productId = "prod_few_1_google", realPrice = 99, basePrice = 99),
                        PvCheckoutGearPayMethod(rechargeType = paypal, productId = "prod_few_1_paypal", realPrice = 99, basePrice = 99),
                    ),
                ),
            )
        } else {
            if (!onlySubscribe) {
                // Header rows reuse PvCheckoutGear with a text elementType, null payWays and the
                // localized title in mark, so gearList mixes title rows with purchasable gears.
                gears += PvCheckoutGear(
                    elementType = "recharge_text",
                    gearId = "title_recharge",
                    sourceType = 0,
                    recommend = 0,
                    coinAmount = 0,
                    bonusAmount = 0,
                    mark = getString(StringRes2.rechargeTitle),
                    markType = 0,
                    countDown = 0,
                    payWays = null,
                )
                // The recharge gears scale coins 100, 300, 500 and 1000 and bonuses 10, 50, 100
                // and 300 against base prices 99, 299, 499 and 999; only many_gear_1 is
                // recommended.
                gears += PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_1",
                    sourceType = 1050,
                    recommend = 1,
                    coinAmount = 100,
                    bonusAmount = 10,
                    mark = getString(StringRes2.firstGearCorner),
                    markType = 1,
                    countDown = 0,
                    payWays = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 99,
                        isSubscribe = false,
                    ),
                )
                gears += PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_2",
                    sourceType = 1050,
                    recommend = 0,
                    coinAmount = 300,
                    bonusAmount = 50,
                    mark = "+15%",
                    markType = 2,
                    countDown = 0,
                    payWays = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 299,
                        isSubscribe = false,
                    ),
                )
                // many_gear_3 and many_gear_4 are the only recharge gears with countdowns, 3600
                // and 1800, and markType 3 goes with the countdown corner text.
                gears += PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_3",
                    sourceType = 1050,
                    recommend = 0,
                    coinAmount = 500,
                    bonusAmount = 100,
                    mark = getString(StringRes2.countdownGearCorner),
                    markType = 3,
                    countDown = 3600,
                    payWays = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 499,
                        isSubscribe = false,
                    ),
                )
                gears += PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_4",
                    sourceType = 1050,
                    recommend = 0,
                    coinAmount = 1000,
                    bonusAmount = 300,
                    mark = getString(StringRes2.fourthGearCorner),
                    markType = 4,
                    countDown = 1800,
                    payWays = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 999,
                        isSubscribe = false,
                    ),
                )
            }

            if (!onlyRecharge) {
                // The subscription section follows the recharge one and opens with its own text
                // row; its two gears set baseCycle 1 and 2 with base prices 599 and 1990.
                gears += PvCheckoutGear(
                    elementType = "sub_recharge_text",
                    gearId = "title_sub",
                    sourceType = 0,
                    recommend = 0,
                    coinAmount = 0,
                    bonusAmount = 0,
                    mark = getString(StringRes2.subscribeTitle),
                    markType = 0,
                    countDown = 0,
                    payWays = null,
                )
                gears += PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_sub_1",
                    sourceType = 1060,
                    recommend = 0,
                    coinAmount = 0,
                    bonusAmount = 0,
                    baseCycle = 1,
                    baseCycleCount = 1,
                    mark = getString(StringRes2.firstSubscribeGearCorner),
                    markType = 1,
                    countDown = 0,
                    payWays = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 599,
                        isSubscribe = true,
                    ),
                )
                gears += PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_sub_2",
                    sourceType = 1060,
                    recommend = 0,
                    coinAmount = 0,
                    bonusAmount = 0,
                    baseCycle = 2,
                    baseCycleCount = 1,
                    mark = getString(StringRes2.secondSubscribeGearCorner),
                    markType = 2,
                    countDown = 0,
                    payWays = buildPayMethods(
                        types = listOf(googlePlay, paypal, stripe, payerMax, antom),
                        basePriceCent = 1990,
                        isSubscribe = true,
                    ),
                )

            }
        }

        // Retention applies only to cashier_with_retention. The config targets many_gear_1, which
        // is in gearList, with countDown 600, while the alternative gear is many_gear_1_retain. In
        // every other case both values are null, not empty.
        val cashierRetentionConfig = if (mockCase == "cashier_with_retention") {
            listOf(
                PvRetainGearConfig(
                    targetGearId = "many_gear_1",
                    retentionType = "no_click_retention",
                    countDown = 600,
                ),
            )
        } else {
            null
        }
        // The retain gear keeps many_gear_1's 100 coins and 99 base price, raises the bonus from
        // 10 to 50 and offers only the first two method types.
        val cashierRetainGears = if (mockCase == "cashier_with_retention") {
            listOf(
                PvCheckoutGear(
                    elementType = "gear",
                    gearId = "many_gear_1_retain",
                    sourceType = 1050,
                    recommend = 1,
                    coinAmount = 100,
                    bonusAmount = 50,
                    mark = getString(StringRes2.countdownGearCorner),
                    markType = 3,
                    countDown = 600,
                    payWays = buildPayMethods(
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
            schemeId = "mock_scheme_id_$mockCase",
            wallet = wallet,
            payMethods = payMethods,
            gearList = gears,
            pageRationList = cashierRetentionConfig,
            retainGearList = cashierRetainGears,
        )
    }

    /**
     * Returns a fixed returning-user offer that does not depend on any case string: one
     * recommended gear of 150 coins plus 50 bonus, with two methods priced 99 against a 299 list
     * price.
     */
    fun buildReturningMock(): PvReturningUsrPayData {
        // Built inline rather than through buildPayMethods, so no difference labels are set;
        // product ids embed the type code, giving prod_mock_return_36 for googlePlay.
        val returningPayMethods = listOf(
            PvCheckoutGearPayMethod(rechargeType = googlePlay, productId = "prod_mock_return_${googlePlay}", realPrice = 99, basePrice = 299, cycleDesc = null),
            PvCheckoutGearPayMethod(rechargeType = paypal, productId = "prod_mock_return_${paypal}", realPrice = 99, basePrice = 299, cycleDesc = null),
        )
        val returningGear = PvCheckoutGear(
            elementType = "gear",
            gearId = "mock_returning_gear",
            sourceType = 1050,
            recommend = 1,
            coinAmount = 150,
            bonusAmount = 50,
            mark = getString(StringRes2.countdownGearCorner),
            markType = 4,
            countDown = 600,
            payWays = returningPayMethods,
        )
        val mockPayWays = listOf(
            PvPayMethodInfo(name = "Google Play", rechargeType = googlePlay, imageUrl = "", leftImageUrl = "", accountName = "Google Account", 0),
            PvPayMethodInfo(name = "PayPal", rechargeType = paypal, imageUrl = "", leftImageUrl = "", accountName = "PayPal Account", 0),
        )
        // The page countdown of 600 equals the gear's own countDown, and the method list covers
        // the same two types as the gear's payWays.
        return PvReturningUsrPayData(
            gear = returningGear,
            payMethods = mockPayWays,
            countDown = 600,
        )
    }
}
