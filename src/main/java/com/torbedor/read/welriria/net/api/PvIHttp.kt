package com.torbedor.read.welriria.net.api

import java.lang.reflect.Type

/**
 * 网络请求注入
 */
interface PvIHttp {

    /**
     * Hosts accepted by getHostPath, which defaults to PHP.
     */
    enum class PvHost {
        PHP, UC, H5, WELFARE, READ, EVA
    }


    fun getTimestamp():Long

    fun getHeader(key:String):String?
    fun <T: Any> toJsonString(t:T):String
    /**
     * May throw on bad input and may return null; callers must handle both.
     */
    @Throws(Exception::class)
    fun <T> fromJson(json: String?, type: Type): T?

    /**
     * 通常用于拼接到请求的url上
     * @param params Map<String, String>?
     * @return String?
     */
    @Deprecated("使用 convertParamsToUrl 替代")
    fun buildQueryString(params: Map<String, String>?):String? // ?需求方自处理

    /**
     * 增加公共参数，并返回拼接后的链接
     * @param url String?
     * @param params Map<String, String>?
     * @return String?
     */
    fun appendUrlParams(url: String? = null,params: Map<String,String>? = null):String?
    fun getHostPath(host: PvHost = PvHost.PHP): String
    /**
     * By default parameters are sorted and encoded; a null map is accepted.
     */
    fun convertParamsToUrl(params: Map<String,String>?,isSort:Boolean=true,isEncoded:Boolean=true):String?
    fun reset()
}
