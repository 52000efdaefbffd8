/*
 * Sealed, so a when over its one subtype, SubscriptionSuccess, needs no else branch.
 */
package app.unlock

sealed class SubscriptionEvent {
    // 订阅成功事件，携带推荐数据
    data class SubscriptionSuccess(var data: SubscriptionRecommend) : SubscriptionEvent() {
        override fun toString(): String = "PvSubscriptionSuccessEvent(data=$data)"
    }
}
