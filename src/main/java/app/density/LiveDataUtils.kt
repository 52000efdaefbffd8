@file:JvmName("LiveDataUtils")

package app.density

import androidx.lifecycle.MutableLiveData

/**
 * 安全地设置 [MutableLiveData] 的新值。
 *
 * 此方法会检查设置的值是否与当前值不同，如果不同才进行更新。
 * 同时会根据当前线程环境自动选择合适的更新方式：
 * - 如果在主线程，调用 [MutableLiveData.setValue]
 * - 如果不在主线程，调用 [MutableLiveData.postValue]
 *
 * 使用示例：
 * ```
 * // 基本用法
 * liveData.setValueSafely("new value")
 *
 * // 强制更新（忽略相同值检查）
 * liveData.setValueSafely("same value", ignoreEquals = true)
 * ```
 *
 * @param value 要设置的新数据值
 * @param ignoreEquals 是否忽略值相等检查，默认为 false。
 *                     设为 true 时，即使新值与当前值相同也会触发更新
 * @note 该方法为 [MutableLiveData] 类的扩展方法
 * @see MutableLiveData.setValue 主线程中的 LiveData 设置方法
 * @see MutableLiveData.postValue 后台线程中的 LiveData 设置方法
 */
fun <T> MutableLiveData<T>.setValueSafely(value: T, ignoreEquals: Boolean = false) {
    // 检查新值与当前值是否不同，或者强制更新模式
    if (this.value != value || ignoreEquals) {
        // 判断当前线程是否为主线程
        if (isOnMainThread()) {
            // 在主线程中直接设置值
            this.value = value
        } else {
            // 在后台线程中使用异步方式设置值
            this.postValue(value)
        }
    }
}
