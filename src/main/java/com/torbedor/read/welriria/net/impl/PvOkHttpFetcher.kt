/*
 * Runs HTTP requests through PvOkHttpBuilder for the router-registered net fetcher. fetch applies
 * the caller's builder and awaits the response; download also writes the body into a sibling
 * .download file, optionally resuming it with a Range header, then moves it to the destination.
 */
package com.torbedor.read.welriria.net.impl

import app.net.http.HttpFetcher
import app.net.http.HttpResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse

import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import kotlin.coroutines.coroutineContext

@Route(path = "/main/net/fetcher")
@Module("net")
open class PvOkHttpFetcher : HttpFetcher, PvIProvider {

	@Throws(PvHttpException::class)
	override suspend fun fetch(builder: HttpRequestBuilder.() -> Unit): HttpResponse {
		val requestBuilder = PvOkHttpBuilder()
		builder(requestBuilder)
		// Passes the caller's Job, or null outside a job, to await.
		return requestBuilder.await(coroutineContext[Job])
	}

	@Throws(PvHttpException::class)
	override suspend fun download(
		destination: File,
		resume: Boolean,
		callback: ((Long, Long) -> Unit)?,
		builder: HttpRequestBuilder.() -> Unit
	): File {
		val currentJob = coroutineContext[Job]
		val tempFile = File(destination.toString() + ".download")
		// Resumes only when asked and a partial file already exists.
		val canResume = resume && tempFile.exists()
		val requestBuilder = PvOkHttpBuilder()
		// 续传时从临时文件已有长度处请求
		if (canResume) {
			// For example, 1000 bytes on disk gives the header bytes=1000-.
			requestBuilder.add("Range", "bytes=" + tempFile.length() + "-")
		}
		builder(requestBuilder)
		val response = requestBuilder.await(currentJob)
		// Codes 400 and above throw before the file is written, with the response attached.
		if (response.code >= 400) {
			throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
		}
		try {
			withContext(Dispatchers.IO) {
				response.resumeDownload(tempFile) { offset, total ->
					callback?.invoke(offset, total)
					// The callback's result tells resumeDownload whether the calling job is still
					// active.
					currentJob?.isActive == true
				}
			}

		} catch (e: Exception) {
			throw PvHttpResponseException(response.code, "下载异常", e).attachResponse(response)
		}
		tempFile.moveFile(destination)
		return destination
	}
}
