/*
 * Maps DownloadURLTask integer states to PvStatus and to Chinese labels for display.
 */
package app.download

import com.ss.ttvideoengine.download.DownloadURLTask
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask.PvStatus

/**
 * 将 DownloadURLTask 的状态码转换为 PvStatus
 */
fun DownloadURLTask.getDownloadStatus():PvStatus{
   // Any code outside 0..5 maps to ERROR.
   return when(this.state){
        0 -> PvStatus.PvINIT
        1 -> PvStatus.WAITING
        2 -> PvStatus.RUNNING
        3 -> PvStatus.SUSPENDED
        4 -> PvStatus.CANCELING
        5 -> {
            // State 5 alone does not mean success: a non-null error turns it into ERROR.
            if (this.error == null) {
                PvStatus.COMPLETED
            }else {
                PvStatus.ERROR
            }
        }
        else -> PvStatus.ERROR
    }
}

/**
 * 将下载状态码转换为可读的状态描述
 */
fun getStatusName(state: Int): String {
    // This label ignores errors, so state 5 reads as completed even when getDownloadStatus gives
    // ERROR.
    return when (state) {
        0 -> "初始化"
        1 -> "等待中"
        2 -> "进行中"
        3 -> "暂停中"
        4 -> "取消中"
        5 -> "已完成"
        else -> "未知状态"
    }
}
