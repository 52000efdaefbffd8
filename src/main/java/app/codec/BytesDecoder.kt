package app.codec

import payload.Payload

/**
 * 字节数据解码器
 * 负责处理字节数组的解析和转换
 */
object BytesDecoder {
    /**
     * 解析字节数组为Payload对象
     * @param array 字节数组数据
     * @return 解析得到的Payload对象
     */
    fun decode(array: ByteArray): Payload {
        // 使用Payload.PayloadCodec.parse直接解析字节数组
        val payload = Payload.PayloadCodec.parse(array)
        // The parsed result is returned unchanged; no validation or fallback happens here.
        return payload
    }
}
