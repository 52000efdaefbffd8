package app.push

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torbedor.read.welriria.push.api.PvPushBean
import com.torbedor.read.welriria.push.api.PvPushNotificationBean

/**
 * 推送消息数据表
 *
 * 用于持久化存储推送消息信息，主键为 id。
 */
@Entity(tableName = "push_message")
data class PushMessageEntity(

    // ==================== 主键 ====================
    @PrimaryKey
    val id: String,

    // ==================== PvPushBean 相关 ====================
    val pushId: String = "",
    val pushBatchId: String = "",
    val redirect: String = "",
    val url: String = "",
    val positionNumber: Int = 0,
    val contentId: String = "",

    // ==================== PvPushNotificationBean 相关 ====================
    val title: String = "",
    val body: String = "",
    val image: String = "",
    val foldStyleType: String = "",
    val foldStyleImgUrl: String = "",
    val foldStyleText: String = "",
    val unfoldStyleText: String = "",
    val soundName: String = "",
    val pushChannelType: String = "",
    val notificationType: String = "",
    val unfoldStyleLayout: String = "",
    val unfoldStyleImgUrl: String = "",
    val icon: String = "",
    val iconText: String = "",
    val cachePush: Boolean = false,
    val vibrate: Boolean = false,
    val noClear: Boolean = false,
    val priority: String = "",
    val countdownSeconds: Int = 0,
    val clearHistory: Boolean = false,

    // ==================== 原始数据 ====================
    val rawDataJson: String = "",
    val rawNotificationJson: String = "",

    // ==================== 通用扩展字段 ====================
    val receivedTime: Long = System.currentTimeMillis(),
    val isRead: Boolean = false,
    @get:JvmName("getExtra1")
    val field1: String? = null,
    @get:JvmName("getExtra2")
    val field2: String? = null,
    @get:JvmName("getExtra3")
    val field3: String? = null,
) {

    /**
     * 转换为 PvPushBean
     */
    fun toPushBean(): PvPushBean = PvPushBean(
        push_id = pushId.takeIf { it.isNotEmpty() },
        push_batch_id = pushBatchId.takeIf { it.isNotEmpty() },
        redirect = redirect.takeIf { it.isNotEmpty() },
        url = url.takeIf { it.isNotEmpty() },
        position_number = positionNumber,
        content_id = contentId,
    )

    /**
     * 转换为 PvPushNotificationBean
     */
    fun toPushNotificationBean(): PvPushNotificationBean = PvPushNotificationBean(
        image = image.takeIf { it.isNotEmpty() },
        title = title.takeIf { it.isNotEmpty() },
        body = body.takeIf { it.isNotEmpty() },
        fold_style_type = foldStyleType,
        fold_style_img_url = foldStyleImgUrl,
        fold_style_text = foldStyleText,
        unfold_style_text = unfoldStyleText,
        sound_name = soundName,
        push_channel_type = pushChannelType,
        notification_type = notificationType,
        unfold_style_layout = unfoldStyleLayout,
        unfold_style_img_url = unfoldStyleImgUrl,
        icon = icon,
        icon_text = iconText,
        cache_push = cachePush,
        vibrate = vibrate,
        no_clear = noClear,
        priority = priority,
        count_down = countdownSeconds,
        clear_history = clearHistory,
        redirect_to_channel = field1,
    )
}
