/*
 * The sealed base of the network exceptions. Each one carries a numeric code, and its stage is
 * derived from its concrete subclass. The request and response fields start as null and can be set
 * after construction.
 */
package com.torbedor.read.welriria.net.api

import app.net.http.HttpRequest
import app.net.http.HttpResponse

/**
 * 网络请求异常基类
 */
sealed class PvHttpException @JvmOverloads constructor(val code:Int,message: String? = null,cause: Throwable? = null): Exception(message,cause) {

    companion object {
        /**
         *  业务数据解析时请求成功，但无返回数据，无法进行解析，或数据解析失败
         */
        const val CODE_PARSE_ERROR = -1

        /**
         *  构造异常时type为空，未指定type也未指定范型，无法反序列化为对象
         */
        const val CODE_PARSE_NO_GENERIC_TYPE = -2

        /**
         *  在网络请求成功后，异步监听器中执行出现异常，捕获后封装
         */
        const val CODE_PARSE_ERROR_ON_LISTENER = -3

        const val STAGE_BUILD = 1
        const val STAGE_REQUEST = 2
        const val STAGE_RESPONSE = 3
        const val STAGE_PARSE = 4
    }

    /**
     * This is computed once, from the runtime subclass; for example, a PvHttpParseException gets
     * 4. Being sealed, the when must list every subclass.
     */
    val stage = when (this) {
        is PvHttpBuildException -> STAGE_BUILD
        is PvHttpRequestException -> STAGE_REQUEST
        is PvHttpResponseException -> STAGE_RESPONSE
        is PvHttpParseException -> STAGE_PARSE
    }

    open var request: HttpRequest?=null
    open var response: HttpResponse?=null

}
