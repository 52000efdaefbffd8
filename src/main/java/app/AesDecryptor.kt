package app

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesDecryptor {

    /**
     * AES 解密
     * @param encryptedData 被加密的数据（字节数组）
     * @param keyBytes 密钥（字节数组）
     * @param ivBytes 初始化向量（IV，字节数组）
     * @return 解密后的原始数据（字节数组）
     */
    fun decryptAes(
        encryptedData: ByteArray,
        keyBytes: ByteArray,
        ivBytes: ByteArray
    ): Result<ByteArray> = try {
        // 1. 校验参数
        require(keyBytes.size in listOf(16, 24, 32)) {
            "密钥长度错误：必须是 16（128位）、24（192位）、32（256位）字节"
        }
        // The IV must be one 16-byte AES block for CBC. The key length picks AES-128, 192 or 256.
        require(ivBytes.size == 16) {
            "IV 长度错误：必须是 16 字节（CBC 模式要求）"
        }

        // 2. 创建密钥和 IV 规范
        val secretKeySpec = SecretKeySpec(keyBytes, "AES")
        val ivParameterSpec = IvParameterSpec(ivBytes)

        // 3. 初始化 Cipher
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC")
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

        // 4. 使用 doFinal(input) 解密所有数据
        Result.success(cipher.doFinal(encryptedData))
    } catch (e: Throwable) {
        Result.failure(e)
    }

}
