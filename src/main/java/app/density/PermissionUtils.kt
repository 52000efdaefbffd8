@file:JvmName("PermissionUtils")

package app.density

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Size
import androidx.core.content.ContextCompat

/**
 * 检查指定的所有权限是否都已授予。
 *
 * 该方法会遍历传入的权限列表，逐个检查每个权限是否已经被授予。
 * 如果所有权限都已授予，则返回 true；如果任意权限未授予，则返回 false。
 *
 * 使用示例：
 * ```
 * if (requireContext().hasPermissions(Manifest.permission.CAMERA)) {
 *     // 拥有相机权限，可以执行相关操作
 * } else {
 *     // 没有相机权限，需要请求权限
 * }
 * ```
 *
 * @param perms 要检查的一个或多个权限字符串，至少需要传入一个权限
 * @return 如果所有权限都已授予则返回 true，否则返回 false
 * @see ContextCompat.checkSelfPermission 系统权限检查方法
 */
fun Context.hasPermissions(@Size(min = 1) vararg perms: String): Boolean {
    // Stops at the first denied permission without checking the rest. An empty list never enters
    // the loop and returns true.
    perms.forEach { perm ->
        val isGranted = ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED
        if (isGranted) {
            // Only moves on to the next permission; the function keeps running.
            return@forEach
        }
        return false
    }
    return true
}
