/*
 * Adapts an OkHttp interceptor chain to the app's HttpInterceptor.Chain, wrapping OkHttp's request
 * and response in PvOkHttpRequest and PvOkHttpResponse.
 */
package com.torbedor.read.welriria.net.impl

import app.net.http.HttpRequest
import app.net.http.HttpResponse

import net.syrovel.PvOkHttpRequest
import net.syrovel.PvOkHttpResponse

import okhttp3.Interceptor

class InterceptorChainWrapper(private val chain: Interceptor.Chain) : HttpInterceptor.Chain {

	override fun proceed(request: HttpRequest): HttpResponse {
		return PvOkHttpResponse(chain.proceed(chain.request()))
	}

	override fun request(): HttpRequest {
		return PvOkHttpRequest(chain.request())
	}
}
