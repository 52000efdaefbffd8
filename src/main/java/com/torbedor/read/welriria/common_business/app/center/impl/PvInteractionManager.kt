package com.torbedor.read.welriria.common_business.app.center.impl

import app.interaction.PvInteractionCenter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * PV交互管理器，负责管理交互状态的更新与同步
 */
sealed class PvInteractionManager<Target : PvInteractionCenter.Target<in PvStatus>, PvStatus : PvInteractionCenter.Status> {

    /**
     * 缓存交互状态的StateFlow
     */
    protected val statusFlows: MutableMap<String, MutableStateFlow<PvStatus>> = HashMap()

    /**
     * 获取指定目标的状态Flow
     *
     * @param target 交互目标
     * @return 对应目标的状态Flow
     */
    fun getStatusFlow(target: Target): Flow<PvStatus> = synchronized(statusFlows) {
        // 保证同一key只创建一个状态流
        statusFlows.getOrPut(keyOf(target)) { MutableStateFlow(initialStatus(target)) }
    }

    /**
     * 更新指定目标的交互状态
     *
     * @param target 交互目标
     * @param newStatus 新的状态
     */
    fun updateStatus(target: Target, newStatus: PvStatus) {
        // 保证更新时不会出现竞态
        synchronized(statusFlows) {
            // With no flow yet, the new status is stored without a canTransition check.
            // initialStatus is not used on this path.
            val currentFlow = statusFlows[keyOf(target)]
            if (currentFlow == null) {
                // 直接更新新状态
                statusFlows[keyOf(target)] = MutableStateFlow(newStatus)
                PvInteractionCenterImpl.trySendInteraction(target, newStatus)
            } else {
                // 检查状态转换是否合法，只有合法才更新新状态
                if (canTransition(target, currentFlow.value, newStatus)) {
                    // StateFlow emits nothing when the value is equal to the current one, but the
                    // interaction is still sent.
                    currentFlow.value = newStatus
                    PvInteractionCenterImpl.trySendInteraction(target, newStatus)
                }
            }
        }
    }

    /**
     * 根据target获取key
     *
     * @param target 交互目标
     * @return 对应key
     */
    abstract fun keyOf(target: Target): String

    /**
     * 自定义初始状态
     *
     * @param target 交互目标
     * @return 对应状态
     */
    abstract fun initialStatus(target: Target): PvStatus


    /**
     * 检查新的状态是否可以由当前状态转换到新状态
     *
     * @param currentStatus 当前的交互状态
     * @param newStatus 新的交互状态
     * @return 若状态转换合法则为true，否则为false
     */
    abstract fun canTransition(target: Target, currentStatus: PvStatus, newStatus: PvStatus): Boolean
}
