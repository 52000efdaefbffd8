/*
 * Verifies Ed25519 signatures over raw bytes, or over a UTF-8 string with a Base64 signature, and
 * returns the outcome as a Result instead of throwing. verifyEd25519 checks the input sizes first.
 * On API 28 and later it tries the platform Signature provider, with the raw key wrapped as X.509.
 * If that path is unavailable or throws, it verifies with the BouncyCastle Ed25519Signer.
 * verifyBase64Message decodes its inputs and delegates to verifyEd25519.
 */
package app

import android.os.Build
import android.util.Base64
import androidx.annotation.RequiresApi
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

object Ed25519Verifier {


    /**
     *  编码为 X.509 SubjectPublicKeyInfo 公钥
     */
    private fun encodeX509PublicKey(publicKeyBytes: ByteArray): ByteArray {

        // X509EncodedKeySpec expects a SubjectPublicKeyInfo, so the raw 32 key bytes are wrapped
        // with the Ed25519 algorithm identifier and DER-encoded.
        val algorithmIdentifier = AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519)
        val subjectPublicKeyInfo = SubjectPublicKeyInfo(algorithmIdentifier, publicKeyBytes)
        return subjectPublicKeyInfo.encoded
    }

    /**
     * 验证Ed25519签名（返回 true / false）
     * @param message     原文
     * @param signature   签名
     * @param publicKeyBytes  公钥
     * @return 验证结果
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun verifyNative(
        message: ByteArray,
        signature: ByteArray,
        publicKeyBytes: ByteArray
    ): Boolean {
        val encodedPublicKey = encodeX509PublicKey(publicKeyBytes)
        val keySpec = X509EncodedKeySpec(encodedPublicKey)
        // Throws on devices without a platform Ed25519 provider; verifyEd25519 catches that and
        // falls back to BouncyCastle.
        val publicKey = KeyFactory.getInstance("Ed25519").generatePublic(keySpec)
        val verifier = Signature.getInstance("Ed25519")
        verifier.initVerify(publicKey)
        verifier.update(message)
        return verifier.verify(signature)
    }

    /**
     *  Ed25519签名验证
     *  @param message 原文
     *  @param signature   签名
     *  @param publicKeyBytes  公钥
     *  @return 验证结果
     */
    fun verifyEd25519(
        message: ByteArray,
        signature: ByteArray,
        publicKeyBytes: ByteArray
    ): Result<Boolean> = try {
        // A wrong size is caught below and returned as Result.failure, not thrown to the caller.
        require(signature.size == 64) {
            "Ed25519 签名长度必须为 64 字节，当前: ${signature.size}"
        }
        require(publicKeyBytes.size == 32) {
            "Ed25519 公钥长度必须为 32 字节，当前: ${publicKeyBytes.size}"
        }
        // A platform result of false is kept as the answer. Only null, from an API level below 28
        // or an exception inside verifyNative, leads to the BouncyCastle path.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runCatching {
                verifyNative(message, signature, publicKeyBytes)
            }.getOrNull()
        } else null

        if (result != null) {
            Result.success(result)
        } else {
            // 系统实现不可用或校验异常 → 回退到内置实现
            val publicKey = Ed25519PublicKeyParameters(publicKeyBytes, 0)
            // init(false, ...) puts the signer in verify mode; the whole message is fed in before
            // the 64-byte signature is checked.
            val verifier = Ed25519Signer()
            verifier.init(false, publicKey)
            verifier.update(message, 0, message.size)
            Result.success(verifier.verifySignature(signature))
        }

    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Ed25519签名验证(消息先按UTF-8转换为字节数组,签名Base64解码后再验证)
     * @param message 原文字符串
     * @param signatureBase64   签名
     * @param publicKeyBytes  公钥
     * @return 验证结果
     * */
    fun verifyBase64Message(
        message: String,
        signatureBase64: String,
        publicKeyBytes: ByteArray
    ): Result<Boolean> = try {
        val messageBytes = message.toByteArray(Charsets.UTF_8)
        // Signatures are decoded as URL-safe Base64; a malformed string throws here and ends up as
        // Result.failure.
        val signatureBytes = Base64.decode(signatureBase64, Base64.URL_SAFE or Base64.NO_WRAP)
        val result = verifyEd25519(messageBytes, signatureBytes, publicKeyBytes)
        // getOrThrow rethrows any failure from verifyEd25519, so the catch below returns that same
        // exception as this call's failure.
        Result.success(result.getOrThrow())
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
