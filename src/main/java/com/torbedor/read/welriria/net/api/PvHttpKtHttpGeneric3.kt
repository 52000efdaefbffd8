/*
 * Reads an HTTP response as a String. It throws a PvHttpResponseException on error status codes
 * unless these are allowed, and a PvHttpParseException when the result is null. With type fixed to
 * String::class, the result comes from response.body.string.
 */
package com.torbedor.read.welriria.net.api

import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp

import java.io.InputStream

import kotlin.reflect.KClass

/**
 * 将响应解析为String；[allowErrorCode]为false时，http code >= 400 视为请求失败
 */
 class PvHttpKtHttpGeneric3(private val response: HttpResponse ,private val allowErrorCode:Boolean){

    /**
     * Called as instance(). For example, a 404 with allowErrorCode false throws with code 404 and
     * the message "http code == 404". With allowErrorCode true, the 404 body is returned as text.
     */
    operator fun invoke(): String {
        // When allowErrorCode is false, any code of 400 or more throws, with the response attached,
        // before the body is read.
        if (allowErrorCode.not() && response.code >= 400) throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
            val type: KClass<*> = String::class
            val result: String? = when (type){
                HttpResponse::class -> response as String
                HttpResponseBody::class -> response.body as String
                String::class -> response.body.string
                ByteArray::class -> response.body.readBytes() as String
                InputStream::class -> response.body.stream as String
                ParsedResponse::class -> {
                    response.body.string
                    throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,"reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(response)
                }
                else -> getHttp().fromJson<String>(response.body.string, String::class.java)
            }
            // A null result becomes CODE_PARSE_ERROR with the response attached, so the caller
            // never gets a null string.
            return result ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR,"PvHttpResponse 解析结果为null").attachResponse(response)
        
    }
}
