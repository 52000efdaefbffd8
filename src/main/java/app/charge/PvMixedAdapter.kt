package app.charge

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.DimensionUtil
import app.InstallSourceUtil
import app.incentive.binding.EmptyBinding
import app.incentive.binding.GearBinding
import app.databinding.GearItemBinding
import app.incentive.binding.HorizontalBinding
import app.databinding.ItemPvWalletBinding
import app.binding.ListBinding
import app.databinding.PlaceholderItemBinding
import app.databinding.PvGearAnimBinding
import app.databinding.PvGearCardBinding
import databinding.PvGearItemBinding
import app.databinding.TextItemBinding
import app.incentive.binding.VipStatusBinding
import app.density.setGone
import app.density.setVisible
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import app.incentive.PayProviderRouter
import app.incentive.holder.EmptyViewHolder
import app.incentive.holder.GearItemHolder
import app.incentive.holder.GearListHolder
import app.incentive.holder.GearViewHolder
import app.incentive.holder.SubscribeGearViewHolder
import app.incentive.holder.BenefitGearViewHolder
import app.incentive.holder.HorizontalSeriesViewHolder
import app.incentive.holder.PaymentMethodHolder
import app.incentive.holder.PlaceholderViewHolder
import app.incentive.holder.PvGearAnimHolder
import app.incentive.holder.PvGearCardHolder
import app.incentive.holder.PvWalletViewHolder
import app.incentive.holder.TextItemHolder
import app.incentive.holder.VipStatusViewHolder
import app.pricing.ListenerAdapter
import app.storage.KeyValueStore
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.PvChargeLabelView
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

/**
 * onPaymentMethodSelected is handed to the type 15 holder. rootAdapter links this adapter to
 * another PvMixedAdapter.
 */
class PvMixedAdapter(
    itemClickListener: ItemClickListener? = null,
    isHalfMode: Boolean = false,
    private val rootAdapter: PvMixedAdapter? = null,
    private val onPaymentMethodSelected: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Payload tokens posted with notifyItemChanged and matched in handlePayloadChanges to run
         * a partial rebind instead of a full bind.
         */
        private const val SELECTION_CHANGED = "selection_changed"
        private const val PAYMENT_METHOD_CHANGED = "payment_method_changed"

        /**
         * Each prefix joined with the current scope forms the ChargeConfigCache key of one
         * per-scope map from gear key to time.
         */
        private const val SP_KEY_START_TIME_PREFIX = "key_start_time_"
        private const val SP_KEY_SERVER_TIME_PREFIX = "key_src_server_time_"

        /**
         * Also the exact amount subtracted from every remaining time on each tick.
         */
        private const val TICK_INTERVAL_MS = 500L
        private const val DOUBLE_CLICK_INTERVAL = 1000L
        /**
         * Key passed to the pay provider's getRetainTime to obtain the retain countdown length.
         */
        private const val PAY_PROVIDER_POSITION = "RETAIN_GEAR_POSITION_PAYPAGE"
    }

    /**
     * Set in onAttachedToRecyclerView and cleared by release; both timers and release find holders
     * through it.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Indexes in this list are used directly as adapter positions by the timers and by click
     * handling.
     */
    val items = mutableListOf<PvPayInfoItem>()

    // === 计时存储 ===
    private val gearStartTimes = HashMap<String, Long>()   // 开始计时时间（system time ms）
    /**
     * Holds the duration that was current when the start time was set. It is compared with
     * gear.countTime to detect a changed duration.
     */
    private val gearServerTimes = HashMap<String, Long>()  // 服务器时间（秒）
    /**
     * Keyed like the other maps by buildGearKey. A key that is absent here means the gear has no
     * countdown, and bindGearTag then shows the gear's mark instead.
     */
    val remainingTimes = HashMap<String, Long>()           // 当前剩余时间（毫秒）
    /**
     * Set once a remaining time reaches 0. Any key present here is skipped by initGearCountdown,
     * so a finished gear is not restarted until setScope clears the runtime maps.
     */
    private val finishedGears = HashMap<String, Boolean>() // 是否已结束

    /**
     * Starts as an empty string, so buildGearKey returns null and no per-gear countdown runs until
     * setScope supplies a non-empty pid.
     */
    private var scope: String? = ""

    /**
     * Built once, then only cancelled and restarted; the same object and its captured layout
     * manager are reused on every reload.
     */
    private var tagGearTimer: CountDownTimer? = null
    /**
     * Replaced by a new timer for each type 7 or 8 item that has a positive retain time.
     */
    private var retainGearTimer: CountDownTimer? = null

    /**
     * Wall clock snapshot taken once per reload, so every gear in one pass measures its elapsed
     * time against the same instant.
     */
    private var currentTimeMs = 0L

    /**
     * Invoked from the retain timer's onFinish with the retain item's position, and cleared by
     * release.
     */
    var onCountdownFinish: ((RetainGearPosition: Int) -> Unit)? = null // 挽留倒计时结束

    /**
     * Only the adapter can change it; release sets it to null.
     */
    var itemClickListener: ItemClickListener? = itemClickListener
        private set

    val isHalfMode = isHalfMode

    val rootAdapterRef: PvMixedAdapter

    init {
        // Follows the rootAdapter chain to its top: an adapter with no rootAdapter refers to
        // itself, and any other adapter takes its parent's reference.
        this.rootAdapterRef = rootAdapter?.rootAdapterRef ?: this
    }

    private val logTag = "PvMixedAdapter"

    // ---- setScope：如果发生变效，重新计算倒计时 ----
    fun setScope(pid: String?) {
        // Because && binds before ||, this returns for an empty pid or an unchanged scope, while a
        // null pid passes unless the scope is already null. On a real change, the cached maps of
        // the previous scope are deleted before switching, and reloadCountdowns then clears all
        // runtime maps and rebuilds the countdowns.
        if (pid != null && pid.isEmpty() || scope == pid) return

        val oldScope = scope
        if (!oldScope.isNullOrEmpty()) {
            ChargeConfigCache.remove(SP_KEY_START_TIME_PREFIX + scope)
            ChargeConfigCache.remove(SP_KEY_SERVER_TIME_PREFIX + scope)
        }

        scope = pid

        reloadCountdowns()
    }

    fun onGearShown(item: PvPayInfoItem) {
        // Points ListenerAdapter at the same pvLavHand plus recharge type key that shouldShowHand
        // reads, then marks it shown. Non-gear data falls back to recharge type 0.
        val rechargeType = (item.data as? PvGear)?.rechargeType ?: 0
        ListenerAdapter.instance.apply {
            key = ("pvLavHand" + rechargeType)
            markShown(true)
        }
    }

    /**
     * Replaces the list and rebinds every row, then reloads without clearing runtime maps. Gears
     * already tracked keep their current remaining time, and only new keys are initialised.
     */
    fun setItems(newItemList: List<PvPayInfoItem>) {
        items.clear()
        items.addAll(newItemList)
        notifyDataSetChanged()

        reloadCountdowns(false)
    }

    override fun getItemCount(): Int = items.size
    /**
     * The item type is used directly as the view type, so every type in the list must be one that
     * onCreateViewHolder handles, or creation throws.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    /** 通过 gear 生成 key（带上 scope 前缀） */
    fun buildGearKey(gear: PvGear): String? {
        // Null when there is no scope or the pid is blank; callers treat null as no countdown.
        // Example: scope "s1", recharge type 2 and pid "p9" give "s1_2_p9", so the same pid under
        // another recharge type or scope counts separately.
        if (scope.isNullOrEmpty() || gear.pid.isBlank()) return null
        return "$scope" + "_" + gear.rechargeType + "_" + gear.pid
    }

    // ----------------- 初始化（总入口） -----------------
    private fun reloadCountdowns(clearCache: Boolean = true) {
        // 清空运行态的时间数据
        if (clearCache) {
            // setScope uses the default true, so a new scope starts empty. setItems passes false,
            // so running countdowns survive a list refresh.
            gearStartTimes.clear()
            gearServerTimes.clear()
            remainingTimes.clear()
            finishedGears.clear()
        }

        currentTimeMs = System.currentTimeMillis()

        // 读取缓存的 map，并在后续 COPY 到 runtime gearXXX 中
        val startTimesMap = ChargeConfigCache.getChargeMap(getStartTimeKey())
        // Both maps belong to the current scope. Either may be null, and then every gear starts
        // fresh.
        val serverTimesMap = ChargeConfigCache.getChargeMap(getServerTimeKey())

        // Both timers are stopped before the maps are rebuilt. startCountDown restarts the tag
        // timer only if some gear still has time left.
        tagGearTimer?.cancel()
        retainGearTimer?.cancel()

        initGearCountdowns(startTimesMap, serverTimesMap)
        startCountDown()
    }

    private fun initGearCountdowns(
        startTimesMap: Map<String, Long>?,
        serverTimesMap: Map<String, Long>?
    ) {
        // Each type 7 or 8 item rebuilds the single retain timer, so when there are several such
        // items only the last one keeps it. All other items go through the per-gear path.
        items.forEachIndexed { index, item ->
            when (item.type) {
                7, 8 -> {
                    val payHolder = PayProviderRouter.payProvider
                    // With no pay provider the time is 0, and no retain timer is started.
                    val time = payHolder?.getRetainTime(PAY_PROVIDER_POSITION) ?: 0L
                    initRetainGearCountdown(index, time)
                }

                else -> initGearCountdown(index, item, startTimesMap, serverTimesMap)
            }
        }
    }


    private fun initGearCountdown(
        index: Int,
        item: PvPayInfoItem,
        startTimesMap: Map<String, Long>?,
        serverTimesMap: Map<String, Long>?   // 读取缓存中的 serverTime（秒）
    ) {
        // Only PvGear data with a positive countTime, in seconds, gets a countdown.
        val gear = (item.data as? PvGear) ?: return
        if (gear.countTime <= 0) return

        val key = buildGearKey(gear) ?: return
        if (key.isEmpty()) return
        // Keys that are already tracked or finished are left untouched; this is what keeps
        // countdowns running across setItems.
        if (remainingTimes.containsKey(key) || finishedGears.containsKey(key)) return

        // 1. 计算"该档位"最后一次开始计时时间（缓存 or 新时间）
        var lastStart = startTimesMap?.get(key) ?: 0L
        // With no cached start, lastStart is 0, elapsed covers the whole epoch, and the check
        // below always restarts. Example: countTime 600 s with a start cached 100 s ago gives 600
        // - 100 = 500, so the cached start is kept. A start 700 s ago gives -100 and is replaced
        // by now.
        val elapsed = currentTimeMs - lastStart
        // Integer division drops partial seconds, so an elapsed time of 9999 ms counts as 9 s.
        val remainingAfterCache = gear.countTime - (elapsed / 1000)

        if (remainingAfterCache <= 0) {
            PvLOG.logInfo(logTag + "_countdown", "initCountDownForGear: 当前档位的已无剩余时间，重置开始计时")
            lastStart = currentTimeMs
        }
        gearStartTimes[key] = lastStart
        PvLOG.logDebug(
            logTag + "_countdown",
            "initCountDownForGear: 初始化开始计时时间：index: $index = key: $key == lastTime: $lastStart === is init time: ${lastStart == currentTimeMs}"
        )

        // 2. 服务端时间
        val cachedServerTime = serverTimesMap?.get(key) ?: 0L
        gearServerTimes[key] = cachedServerTime
        // A cached start is trusted only when the duration saved with it equals the gear's current
        // countTime. A missing entry reads as 0, which never equals a positive countTime, so a
        // newly seen gear or a changed duration restarts at now and records the new duration.
        val serverDiffChanged = gear.countTime != cachedServerTime
        if (serverDiffChanged) {
            PvLOG.logDebug(
                logTag + "_countdown",
                "initCountDownForGear: 服务器时间改变，使用最新时间重新开始计时：key: $key == 本地保存的时间: $cachedServerTime == serverTime: ${gear.countTime} 秒"
            )
            gearServerTimes[key] = gear.countTime
            gearStartTimes[key] = currentTimeMs
            lastStart = currentTimeMs
        }

        // 3. 判断是否 finished
        if (finishedGears[key] == true) {
            remainingTimes[key] = 0L
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug(logTag + "_countdown", "$key 已经倒计时结束")
            }
        } else {
            val newElapsed = currentTimeMs - lastStart
            if (!remainingTimes.containsKey(key)) {
                val serverTime = gearServerTimes[key] ?: 0L
                // Remaining time is the duration in milliseconds minus the elapsed milliseconds.
                // Example: 600 s with a start 100 000 ms ago gives 500 000 ms, and a start reset
                // to now gives the full 600 000 ms.
                remainingTimes[key] = serverTime * 1000 - newElapsed
            }
            // Debug logging here and in the tick paths runs only while
            // InstallSourceUtil.sourceResolved is true.
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug(logTag + "_countdown", "$key 剩余时间：" + formatCountdown(remainingTimes[key] ?: 0L))
        }
    }

    private fun initRetainGearCountdown(
        retainGearPosition: Int,
        time: Long
    ) {
        // When called from reloadCountdowns, the old retain timer is already cancelled, so a
        // non-positive time leaves no retain timer running.
        if (time <= 0) return
        retainGearTimer?.cancel()
        // Counts down the whole time in 1 s steps, and onFinish reports the position it was built
        // for.
        retainGearTimer = object : CountDownTimer(
            time, 1000
        ) {

            // Read once when the timer is built. With no RecyclerView yet, or with a non-linear
            // layout manager, both bounds become -1 and no tick ever reaches a holder.
            val linearLayoutManager = recyclerView?.layoutManager as? LinearLayoutManager

            override fun onTick(millisUntilFinished: Long) {
                val firstVisiblePosition = linearLayoutManager?.findFirstVisibleItemPosition() ?: -1
                val lastVisiblePosition = linearLayoutManager?.findLastVisibleItemPosition() ?: -1
                // Only a visible row is updated; while the row is off screen its data is not
                // changed either.
                if (retainGearPosition !in firstVisiblePosition..lastVisiblePosition) return
                recyclerView?.findViewHolderForAdapterPosition(retainGearPosition)
                    ?.takeIf { it is RemainTimeListener }?.also {
                        (it as RemainTimeListener).onRemainTimeChanged(
                            items.getOrNull(
                                retainGearPosition
                            )?.also {
                                // For gear items, the seconds left are written back into
                                // PvGear.countTime, so a later full bind shows the current value.
                                // Only gear items and type 9 rows receive the milliseconds; any
                                // other type, or a missing item, ends the tick through the return.
                                if (it.isGearItem) (it.data as? PvGear)?.countTime =
                                    millisUntilFinished / 1000
                            }?.takeIf { it.isGearItem || it.type == 9 }?.let {
                                millisUntilFinished
                            } ?: return
                        )
                    }
            }

            override fun onFinish() {
                onCountdownFinish?.invoke(retainGearPosition)
            }
        }.start()
    }

    private fun startCountDown() {
        // Nothing starts when no tracked gear has time left, and a tag timer that was just
        // cancelled then stays stopped.
        val maxRemain = remainingTimes.entries.maxOfOrNull { it.value } ?: 0L
        if (maxRemain <= 0) return

        if (tagGearTimer == null) {
            // Long.MAX_VALUE makes the timer effectively endless, so its empty onFinish never
            // matters and only cancel stops it. It keeps ticking even after every gear reaches 0.
            tagGearTimer = object : CountDownTimer(Long.MAX_VALUE, TICK_INTERVAL_MS) {
                // Captured once, and the timer object is reused afterwards, so a RecyclerView
                // attached later is never seen by this timer.
                private val linearLayoutManager =
                    recyclerView?.layoutManager as? LinearLayoutManager

                override fun onFinish() {

                }

                override fun onTick(millisUntilFinished: Long) {
                    val firstVisiblePosition = linearLayoutManager?.findFirstVisibleItemPosition() ?: -1
                    val lastVisiblePosition = linearLayoutManager?.findLastVisibleItemPosition() ?: -1

                    // ★tag：更新剩余时间（以 tick 间隔减少）
                    for ((key, value) in remainingTimes) {
                        // Each tick subtracts a fixed 500 ms rather than reading the clock.
                        // Replacing the value of an existing key is not a structural change, so
                        // updating the HashMap inside its own loop is allowed.
                        if (value <= 0) continue
                        val newRemain = (value - TICK_INTERVAL_MS).coerceAtLeast(0)
                        remainingTimes[key] = newRemain

                        if (InstallSourceUtil.sourceResolved) {
                            PvLOG.logDebug(logTag + "_countdown", "onTick--> $key 剩余时间：" + formatCountdown(newRemain))
                        }

                        // Marking the key finished keeps initGearCountdown from restarting it on a
                        // later setItems.
                        if (newRemain <= 0) finishedGears[key] = true
                    }

                    // ★tag：仅刷新可见项
                    for (position in firstVisiblePosition..lastVisiblePosition) {
                        // Positions from a -1..-1 range, or past the end of the list, yield null
                        // and are skipped.
                        val item = getItemAt(position)

                        // Retain gears are left to the retain timer. A gear with no tracked key
                        // receives 0.
                        if (item?.data is PvGear && item.isRetainGear.not()) {
                            val gear = item.data as PvGear
                            val tagKey = buildGearKey(gear)
                            if (tagKey == null) continue
                            val remain = remainingTimes[tagKey] ?: 0L
                            recyclerView?.findViewHolderForAdapterPosition(position)
                                ?.takeIf { it is RemainTimeListener }?.also {
                                    (it as RemainTimeListener).onRemainTimeChanged(remain)
                                }
                        } else if (item?.type == 9) {
                            // Type 9 rows receive 0 on every tick.
                            recyclerView?.findViewHolderForAdapterPosition(position)
                                ?.takeIf { it is RemainTimeListener }?.also {
                                    (it as RemainTimeListener).onRemainTimeChanged(0L)
                                }
                        }
                    }
                }
            }.start()
        } else {
            tagGearTimer?.start()
        }
    }

    // ----------------- 点击选中逻辑（binding） -----------------
    private fun selectGear(selectedPosition: Int) {
        // Out-of-range positions and items that are not gears leave the selection unchanged.
        if (selectedPosition < 0 || selectedPosition >= items.size) return

        val selectedItem = items[selectedPosition]
        if (!selectedItem.isGearItem) return

        // 仅更新需要变化的 item（局部刷新），不做 holder 强转、不直接操作视图属性
        items.forEachIndexed { index, it ->
            if (it.isGearItem && it.isSelect) {
                // Every other selected gear is cleared first, so at most one gear stays selected.
                // Tapping the gear that is already selected clears and reselects it within the
                // same pass.
                it.isSelect = false
                // The payload makes onBindViewHolder run only updateSelectionState for this row.
                notifyItemChanged(index, SELECTION_CHANGED)
            }
        }

        selectedItem.isSelect = true
        notifyItemChanged(selectedPosition, SELECTION_CHANGED)
    }

    // ----------------- Holder 内统一处理 payload（选中/支付方式变化） -----------------
    private fun updateSelectionState(holder: RecyclerView.ViewHolder, item: PvPayInfoItem) {
        // Dispatches on the holder's runtime class; holders without selection visuals are ignored.
        when (holder) {
            is BenefitGearViewHolder -> {
                holder.bindSelection(item)
            }
            is GearViewHolder -> {
                holder.binding.gearItem.isSelected = item.isSelect
                if (item.isSelect) holder.binding.anim.start() else holder.binding.anim.stop()
            }

            is SubscribeGearViewHolder -> {
                holder.binding.root.isSelected = item.isSelect
                if (item.isSelect) {
                    holder.binding.pvAnim.start()
                    val rechargeType = (item.data as? PvGear)?.rechargeType ?: 0
                    // The hand appears at most once per recharge type, because shouldShowHand is
                    // checked before the flag is written, and once written the flag makes every
                    // later check false.
                    if (shouldShowHand(item)) {
                        holder.binding.pvLavHand.apply {
                            setVisible()
                            playAnimation()
                        }
                        KeyValueStore.instance().putBoolean("pvLavHand" + rechargeType, true)
                    } else {
                        holder.binding.pvLavHand.apply {
                            setGone()
                            cancelAnimation()
                        }
                    }
                } else {
                    // Deselecting always hides and stops the hand, whether or not it was shown.
                    holder.binding.pvAnim.stop()
                    holder.binding.pvLavHand.apply {
                        setGone()
                        cancelAnimation()
                    }
                }
            }

            is PvGearCardHolder -> {
                // Same selection and one-time hand handling as SubscribeGearViewHolder, applied to
                // the card layout.
                holder.binding.root.isSelected = item.isSelect
                if (item.isSelect) {
                    holder.binding.pvAnim.start()
                    val rechargeType = (item.data as? PvGear)?.rechargeType ?: 0
                    if (shouldShowHand(item)) {
                        holder.binding.pvLavHand.apply {
                            setVisible()
                            playAnimation()
                        }
                        KeyValueStore.instance().putBoolean("pvLavHand" + rechargeType, true)
                    } else {
                        holder.binding.pvLavHand.apply {
                            setGone()
                            cancelAnimation()
                        }
                    }
                } else {
                    holder.binding.pvAnim.stop()
                    holder.binding.pvLavHand.apply {
                        setGone()
                        cancelAnimation()
                    }
                }
            }

            else -> {}
        }
    }


    // ----------------- 对外提供的辅助方法（UI 层可调用） -----------------
    fun getItemAt(position: Int): PvPayInfoItem? = items.getOrNull(position)

    /**
     * Hours are not wrapped at 24, and sub-second remainders are dropped. Example: 3 725 000 ms is
     * 3725 s, which splits into 1 h, 2 min and 5 s and gives 01:02:05.
     */
    fun formatCountdown(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return "${String.format("%02d", hours)}:${
            String.format(
                "%02d",
                minutes
            )
        }:${String.format("%02d", seconds)}"
    }

    /**
     * Without a key, the label is left as it was. A gear with no tracked time, read as -1, shows
     * its mark. Any tracked value, including 0 after finishing, goes to updateLabel, with isSub
     * passed as showLabel.
     */
    fun bindGearTag(pvTvTag: PvChargeLabelView, gear: PvGear, isSub: Boolean, position: Int) {
        val tagKey = buildGearKey(gear)
        if (tagKey == null) return
        val remain = remainingTimes[tagKey] ?: -1L
        if (remain < 0) {
            pvTvTag.setMark(gear.mark)
            return
        }
        pvTvTag.updateLabel(showLabel = isSub, gear = gear, time = remain)
    }

    /**
     * All three conditions must hold: the SubscribeHandShow experiment is on its treatment value,
     * this recharge type's pvLavHand flag is not yet set, and ListenerAdapter is not dismissed.
     */
    fun shouldShowHand(item: PvPayInfoItem): Boolean {
        val rechargeType = (item.data as? PvGear)?.rechargeType ?: 0
        val isVariantA = PvABTest.SubscribeHandShow.getCurrentValue() == "treatment"
        val isHandShow = KeyValueStore.instance().getBoolean("pvLavHand" + rechargeType, false)
        val isDismissEnable = !ListenerAdapter.instance.isDismissed
        return isVariantA && !isHandShow && isDismissEnable
    }

    // ----------------- 释放与合并保存 -----------------
    fun release() {
        // ⭐️ 合并保存服务器时间
        val cachedServerTimeMap = ChargeConfigCache.getChargeMap(getServerTimeKey())?.toMutableMap()
            ?: mutableMapOf()

        // Cached entries are kept, and runtime entries overwrite those with the same key, so gears
        // saved under this scope in earlier sessions stay stored. remainingTimes is not saved; it
        // is recomputed from the two maps on the next reload.
        cachedServerTimeMap.putAll(gearServerTimes)

        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug(
                logTag,
                "onDestroy: 合并保存服务端时间 existing=${cachedServerTimeMap.size}, current=${gearServerTimes.size}"
            )
        }

        // Stored under the scope that is active now, because getServerTimeKey reads scope at call
        // time.
        ChargeConfigCache.putChargeMap(getServerTimeKey(), cachedServerTimeMap)


        // ⭐️ 合并保存开始时间
        val cachedStartTimeMap = ChargeConfigCache.getChargeMap(getStartTimeKey())?.toMutableMap()
            ?: mutableMapOf()

        // Start times are merged the same way, so a start reset during this session replaces the
        // cached one.
        cachedStartTimeMap.putAll(gearStartTimes)

        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug(
                logTag,
                "onDestroy: 合并保存开始时间 existing=${cachedStartTimeMap.size}, current=${gearStartTimes.size}"
            )
        }

        ChargeConfigCache.putChargeMap(getStartTimeKey(), cachedStartTimeMap)


        // 取消定时器
        tagGearTimer?.cancel()
        // Cancelling both timers stops further ticks from touching holders that are about to be
        // reset.
        retainGearTimer?.cancel()

        // Only holders currently attached as children are visited and reset.
        recyclerView?.run {
            for (index in 0 until childCount) {
                getChildViewHolder(
                    getChildAt(index)
                )
                    .takeIf { it is PayInfoItemHolder }
                    ?.let {
                        (it as PayInfoItemHolder).reset()
                    }
            }
        }

        // 清空回调
        itemClickListener = null
        onCountdownFinish = null
        recyclerView = null
    }

    /**
     * Built from scope at call time; an empty scope gives the bare prefix.
     */
    private fun getStartTimeKey(): String = (SP_KEY_START_TIME_PREFIX + scope)
    private fun getServerTimeKey(): String = (SP_KEY_SERVER_TIME_PREFIX + scope)

    /**
     * Flushes and clears ListenerAdapter only when it reports pending data.
     */
    fun flushLog() {
        ListenerAdapter.instance.apply {
            if (hasPending()) {
                flush()
                clear()
            }
        }
    }

    /**
     * The RecyclerView is stored here before any holder lookup through it can work.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An empty payload list makes the three-argument overload do a full bind.
        onBindViewHolder(holder, position, mutableListOf())
    }

    /**
     * Several types share holders: 3 and 7 use GearViewHolder; 4, 8 and 20 use SubscribeGearViewHolder; 6
     * and 16 use TextItemHolder; 10, 11 and 18 use BenefitGearViewHolder. Unknown types throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // Each branch inflates its binding without attaching it to the parent, as RecyclerView
            // requires.
            1 -> PvWalletViewHolder(
                ItemPvWalletBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            // Type 2 uses the same binding as types 3 and 7 but a different holder.
            2 -> GearItemHolder(
                GearItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            3 -> GearViewHolder(
                GearItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ), viewType
            )
            4 -> SubscribeGearViewHolder(
                binding = PvGearItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ), viewType
            )
            5 -> PlaceholderViewHolder(
                PlaceholderItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
            )
            6, 16 -> TextItemHolder(
                TextItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                viewType
            )
            7 -> GearViewHolder(
                GearItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ), viewType
            )
            8 -> SubscribeGearViewHolder(
                binding = PvGearItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ), viewType
            )
            // The list holder is given this adapter itself.
            9 -> GearListHolder(
                ListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                this
            )
            10, 11, 18 -> BenefitGearViewHolder(
                viewType = viewType,
                binding = GearBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            12 -> VipStatusViewHolder(
                VipStatusBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            13 -> EmptyViewHolder(
                EmptyBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            14 -> HorizontalSeriesViewHolder(
                binding = HorizontalBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            // A missing onPaymentMethodSelected becomes an empty lambda, so the holder always has
            // a callback.
            15 -> PaymentMethodHolder(
                binding = ListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                onPaymentMethodClick = onPaymentMethodSelected ?: {}
            )
            17 -> PvGearCardHolder(
                binding = PvGearCardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            19 -> PvGearAnimHolder(
                binding = PvGearAnimBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            20 -> SubscribeGearViewHolder(
                binding = PvGearItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ), viewType
            )
            else -> throw IllegalArgumentException("Invalid view type")
        }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Animations resume from the view's own selected flag, which updateSelectionState set. The
        // hand animation replays only while the hand is visible, because detaching stopped these
        // animations without changing that state.
        super.onViewAttachedToWindow(holder)

        // 根据 holder 类型调用对应 binding 的动画
        when (holder) {
            is SubscribeGearViewHolder -> {
                if (holder.binding.root.isSelected) {
                    holder.binding.pvAnim.start()
                    if (holder.binding.pvLavHand.visibility == View.VISIBLE) holder.binding.pvLavHand.playAnimation()
                }
            }

            is PvGearCardHolder -> {
                if (holder.binding.root.isSelected) {
                    holder.binding.pvAnim.start()
                    if (holder.binding.pvLavHand.visibility == View.VISIBLE) holder.binding.pvLavHand.playAnimation()
                }
            }

            is GearViewHolder -> {
                if (holder.binding.gearItem.isSelected) {
                    holder.binding.anim.start()
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Stops the animations of views leaving the window, but keeps their visibility and
        // selected state so that attaching again can resume them.
        super.onViewDetachedFromWindow(holder)

        when (holder) {
            is SubscribeGearViewHolder -> {
                holder.binding.pvAnim.stop()
                holder.binding.pvLavHand.cancelAnimation()
            }

            is PvGearCardHolder -> {
                holder.binding.pvAnim.stop()
                holder.binding.pvLavHand.cancelAnimation()
            }

            is GearViewHolder -> {
                holder.binding.anim.stop()
            }

        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = items[position]

        // Payload binds only update selection or the payment method. The click listener and full
        // bind from the last full bind stay in place.
        if (payloads.isNotEmpty()) {
            handlePayloadChanges(holder, item, position, payloads)
            return
        }

        // ⭐️ 点击事件
        holder.itemView.setOnClickListener {
            // Taps that DimensionUtil.isRepeatedWithin reports within 1000 ms are ignored.
            if (DimensionUtil.isRepeatedWithin(DOUBLE_CLICK_INTERVAL)) return@setOnClickListener

            // The position is read at click time because the one captured at bind can be stale
            // after inserts or moves. NO_POSITION means the holder has no current position.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener

            val clickedItem = items.getOrNull(pos) ?: return@setOnClickListener

            // The listener sees the tap before the selection changes.
            itemClickListener?.onItemClick(clickedItem, pos)

            // Tapping either holder that can show the hand reports a hand click, and hides a
            // visible hand at once.
            if (holder is SubscribeGearViewHolder) {
                ListenerAdapter.instance.apply {
                    onHandClicked(true)
                    if (holder.binding.pvLavHand.visibility == View.VISIBLE) {
                        holder.binding.pvLavHand.apply {
                            setGone()
                            cancelAnimation()
                        }
                    }
                }
            } else if (holder is PvGearCardHolder) {
                ListenerAdapter.instance.apply {
                    onHandClicked(true)
                    if (holder.binding.pvLavHand.visibility == View.VISIBLE) {
                        holder.binding.pvLavHand.apply {
                            setGone()
                            cancelAnimation()
                        }
                    }
                }
            }

            // Selection goes through payload notifications, so this row rebinds only its selection
            // state.
            if (clickedItem.isGearItem) {
                selectGear(pos)
            }
        }

        if (holder is PayInfoItemHolder) {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug(
                    logTag, "onBindViewHolder: position: $position, UI样式：${item.type}" +
                            ",档位信息：${item.data}"
                )
            }
            // Only PayInfoItemHolder implementations get a full bind, and each receives this
            // adapter.
            holder.bind(item, position, this)
        }
    }

    private fun handlePayloadChanges(
        holder: RecyclerView.ViewHolder,
        item: PvPayInfoItem,
        position: Int,
        payloads: List<Any>
    ) {
        // Payloads are handled in order, and anything other than the two tokens is ignored.
        payloads.forEach { payload ->
            when (payload) {
                SELECTION_CHANGED -> updateSelectionState(holder, item)
                PAYMENT_METHOD_CHANGED -> {
                    // Other holders ignore a payment method change.
                    if (holder is PaymentMethodHolder) {
                        holder.bind(item, position, this)
                    }
                }
            }
        }
    }

    /**
     * Receives the tapped item and its adapter position as read at click time.
     */
    interface ItemClickListener {
        fun onItemClick(item: PvPayInfoItem, index: Int)
    }
}
