/*
 * Reads a JSON value into a Long without letting an exception escape, mapping each token kind to a
 * fixed fallback instead of failing the whole parse, and writes a Long back as a plain number or
 * null.
 */
package com.torbedor.read.welriria.ad

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PvSafeLongTypeAdapter : TypeAdapter<Long>() {
    override fun read(reader: JsonReader?): Long {
        if (reader == null) return 0L
        try {
            return when (reader.peek()) {
                // JSON null becomes 0, not the Long.MAX_VALUE used for malformed input.
                JsonToken.NULL -> {
                    reader.nextNull()
                    0L // 或者 null，根据你的业务逻辑定
                }
                JsonToken.STRING -> {
                    val value = reader.nextString()
                    try {
                        // A numeric string such as "42" parses; any other text falls back to
                        // Long.MAX_VALUE.
                        value.toLong()
                    } catch (e: NumberFormatException) {
                        Long.MAX_VALUE // 字符串格式错误容错
                    }
                }
                JsonToken.NUMBER -> {
                    try {
                        reader.nextLong()
                    } catch (e: IllegalStateException) {
                        // 无法按整数读取：跳过该值，按最大值处理
                        reader.skipValue()
                        Long.MAX_VALUE
                    } catch (e: NumberFormatException) {
                        // nextLong rejects a number with a fraction, such as 12.9.
                        // 改按浮点数读取，失败则按最大值处理
                        try {
                            // The double is truncated toward zero, so 12.9 reads as 12; values
                            // beyond the Long range saturate at Long.MAX_VALUE or Long.MIN_VALUE.
                            reader.nextDouble().toLong()
                        } catch (ex: Exception) {
                            Long.MAX_VALUE
                        }
                    }
                }
                else -> {
                    reader.skipValue() // 遇到数组、对象等其他类型，跳过
                    0L
                }
            }
        } catch (e: Exception) {
            // Any exception from peek or skipValue, such as from malformed JSON, also yields
            // Long.MAX_VALUE.
            return Long.MAX_VALUE
        }
    }

    override fun write(out: JsonWriter?, value: Long?) {
        if (out == null) return
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }
}
