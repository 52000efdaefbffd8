package com.torbedor.read.welriria.net.api

import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getHttp

import java.io.InputStream

import kotlin.reflect.KClass

/**
 * 将响应解析为String；[t]为false时，http code >= 400 视为请求失败
 */
 class PvHttpKtHttpGeneric3(private val s: HttpResponse ,private val t:Boolean){

    operator fun invoke(): String {
        // When t is false, any code of 400 or more throws, with the response attached, before the
        // body is read.
        if (t.not() && s.code >= 400) throw PvHttpResponseException(s.code, "http code == ${s.code}").attachResponse(s)
            // Type is fixed to String, so only the String branch runs and reads the body as a
            // string.
            val type: KClass<*> = String::class
            val o: String? = when (type){
                HttpResponse::class -> s as String
                HttpResponseBody::class -> s.body as String
                String::class -> s.body.string
                ByteArray::class -> s.body.readBytes() as String
                InputStream::class -> s.body.stream as String
                ParsedResponse::class -> {
                    s.body.string
                    throw PvHttpParseException(PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,"reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口").attachResponse(s)
                }
                else -> getHttp().fromJson<String>(s.body.string, String::class.java)
            }
            // A null result is reported as CODE_PARSE_ERROR, not returned.
            return o ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR,"PvHttpResponse 解析结果为null").attachResponse(s)
        
    }
}
