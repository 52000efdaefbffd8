package app.log

/**
 * 深度链接处理接口
 * 主项目可以实现这个接口来处理深度链接
 */
interface DeepLinkHandler {
    /**
     * FbDeepLinkManager compares a decoded OneLink value's scheme and host against these, by exact
     * equality.
     */
    val scheme: String
    val host: String

    /**
     * 直投数据上报
     */
    fun reportIpuaData(ipuaData: IpuaData)

    /**
     * 内部上报Ipua数据
     * */
    fun submitIpuaData(ipuaData: IpuaData)

    /**
     * 检查是否需要处理deferred deeplink
     */
    fun shouldHandleDeferred(): Boolean

    /**
     * 处理deeplink
     * @param videoId 短剧id
     * @param position 触发页位置
     */
    fun openVideo(videoId: String, position: String)

    /**
     * 处理deeplink
     * @param deepLink deepLink完整链接
     * @param position 触发页位置
     */
    fun openDeepLink(deepLink: String, position: String)

}
