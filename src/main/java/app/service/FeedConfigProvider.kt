package app.service

import com.torbedor.read.welriria.router.api.PvIProvider

/**
 * Feed配置提供服务入口。
 */
interface FeedConfigProvider : PvIProvider {
    /**
     * 读取 Feed 侧配置字符串。
     */
    fun getFeedConfig(): String?
}
