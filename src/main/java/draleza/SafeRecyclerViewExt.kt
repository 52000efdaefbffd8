/*
 * Extension that clears a RecyclerView's recycled and cached item views, logging each stage, then
 * restores a small view cache on the next main-loop pass.
 */
package draleza

import androidx.recyclerview.widget.RecyclerView
import com.torbedor.read.welriria.PvLOG

/**
 * RecyclerView 扩展函数
 * 安全清理缓存
 */

/**
 * 安全的缓存清理
 */
fun RecyclerView.clearCache() {
    try {
        // 支付方式切换时的特殊处理
        PvLOG.logDebug("SafeRecyclerViewExt", "支付方式切换 - 清除缓存")
        
        // 清理回收池
        this.stopScroll()
        this.itemAnimator?.endAnimations()
        this.recycledViewPool.clear()
        // A cache size of zero drops cached views now; the posted block below restores it to two
        // and relayouts after this pass.
        this.setItemViewCacheSize(0)
        
        // 延迟恢复
        this.post {
            this.setItemViewCacheSize(2)
            this.requestLayout()
            PvLOG.logDebug("SafeRecyclerViewExt", "缓存清理完成")
        }
        
    } catch (e: Exception) {
        PvLOG.logErrorWithThrowable("SafeRecyclerViewExt", "缓存清理失败", e)
    }
}
