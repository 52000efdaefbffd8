/*
 * Helpers for the HTTP layer that build and extend query strings, copy a response stream into a
 * file at a byte offset, parse a Content-Range style header, move files and format a request for
 * logging. On the download path, resumeDownload parses the range header with parseContentRange and
 * passes the body stream to writeStreamToFile, which seeks, copies and closes both the stream and
 * the file. The other functions stand alone and share no state.
 */
package com.torbedor.read.welriria.net.impl

import android.util.Log
import app.net.http.HttpResponse
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import net.syrovel.ByteArrayRequestBody
import okhttp3.Request

/**
 * Adds ? only when the URL has none, and & only when it doesn't already end in & or ?. So "a.com"
 * with "x=1" gives "a.com?x=1", "a.com?y=2" gives "a.com?y=2&x=1", and null or blank params leave
 * the URL unchanged.
 */
fun String.appendParams(params: String?): String {
    var url = this
    if (!params.isNullOrBlank()) {
        url += if (url.indexOf('?') < 0) "?" else ""
        url += if (url.endsWith("&") || url.endsWith("?")) "" else "&"
        url += params
    }
    return url
}

fun Closeable.closeQuietly() {
    try {
        close()
    } catch (ignore: IOException) {
    }
}

/**
 * A null map gives null, and a map whose values are all blank gives an empty string. Keys go in as
 * they are and values are URL-encoded, so {b="x y", a="1"} sorted gives "a=1&b=x+y".
 */
fun Map<String, String?>?.buildQueryString(sort: Boolean = true, encode: Boolean = true): String? {
    if (this == null) return null
    var keys = this.keys.toList()
    if (sort) keys = keys.sorted()
    val sb = StringBuilder()
    keys.forEach { k ->
        var v = this[k]
        if (v.isNullOrBlank()) return@forEach
        if (encode) v = URLEncoder.encode(v)
        if (v.isNullOrBlank()) return@forEach
        sb.append("&")
        sb.append(k)
        sb.append("=")
        sb.append(v)
    }
    return if (sb.isEmpty()) "" else sb.substring(1)
}

/**
 * Writes from byte seek onward in 8192-byte chunks and returns only the bytes copied in this call.
 * The block gets that running count, and returning false stops the copy early. The stream and the
 * file are both closed, even when a read or write throws.
 */
internal fun InputStream.writeStreamToFile(file: File, seek: Long, progressBlock: (Long) -> Boolean): Long {
    val accessFile = RandomAccessFile(file, "rw")
    var currentReadBytes = 0L
    try {
        if (seek > 0) accessFile.seek(seek)
        val buffer = ByteArray(8192)
        while (true) {
            val realLen = read(buffer)
            if (-1 == realLen) break
            accessFile.write(buffer, 0, realLen)
            currentReadBytes += realLen
            if (!progressBlock(currentReadBytes)) break
        }
    } finally {
        closeQuietly()
        accessFile.closeQuietly()
    }
    return currentReadBytes
}

fun File.deleteFileIfExists(): Boolean {
    return isFile && exists() && delete()
}

/**
 * Zero maps to an empty string, while null gives "null" through Kotlin's nullable toString.
 */
fun Int?.integerToString(): String {
    return if (this == 0) {
        ""
    } else {
        toString()
    }
}

fun String?.removeSpaces(): String {
    return this?.replace(" ", "") ?: ""
}

internal fun parseContentRange(header: String): Triple<Long, Long, Long>? {
    val pattern = """bytes (\d+)-(\d+)/(\d+)""".toRegex()
    val matchResult = pattern.find(header)
    return with(matchResult) {
        if (this == null) return null
        val (first, second, third) = this.destructured
        Triple(first.toLong(), second.toLong(), third.toLong())
    }
}

internal fun getUserAgent(): String {
    return kotlin.runCatching { System.getProperty("http.agent") }.getOrDefault("")
}

internal fun File.moveFile(newFile: File): Boolean {
    if (this == newFile) return true
    if (!exists()) return false
    // 删除可能存在的新文件
    newFile.deleteFileIfExists()
    setReadable(true)
    setWritable(true)
    newFile.setReadable(true)
    newFile.setWritable(true)
    val dir = newFile.parentFile
    if (dir != null && !dir.exists()) {
        dir.mkdirs()
    }
    // 重命名
    return renameTo(newFile)
}

/**
 * 断点续传下载
 * @param file 下载到的文件
 * @param callback (已下载总长度, 总长度)
 */
internal fun HttpResponse.resumeDownload(file: File, callback: (currentLength: Long, totalLength: Long) -> Boolean): Long {
    val bodyRange = this.headers.get("PvContent-Range")?.let {
        parseContentRange(it)
    }
    if (NetConfig.isDebugEnable()) {
        NetConfig.log(Log.ERROR, NetConfig.getLogTag(), "解析后的 contentRange（null表示不支持断点续传）:$bodyRange")
    }
    // With "bytes 500-999/1000", total is 500 and length is 1000, so the file is written from
    // offset 500 and the callback sees 500 plus the bytes copied so far. Without a range, writing
    // starts at 0 and length falls back to the PvContent-Length header, or 0.
    val total: Long = bodyRange?.first ?: 0L
    val length: Long = bodyRange?.third ?: headers.get("PvContent-Length")?.toLong() ?: 0L
    return body.stream?.let {
        var currentLength: Long = bodyRange?.first ?: 0L
        currentLength = it.writeStreamToFile(file, currentLength) { current: Long ->
            callback.invoke(total + current, length)
        }
        currentLength
    } ?: throw Exception("body stream is null")
}

fun Request.describeRequest(): String {
    val requestBody = this.body
    return if (this.method == "POST" && requestBody is ByteArrayRequestBody) {
        "$this；\nheaders:${this.headers}；\npostBody:${String(requestBody.postBody, Charsets.UTF_8)}"
    } else {
        "$this；\nheaders:${this.headers}"
    }
}
