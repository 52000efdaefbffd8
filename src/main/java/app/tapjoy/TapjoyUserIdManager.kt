/*
 * Encrypts an app user id with AES and registers the result as the Tapjoy user id. The call is
 * skipped when the id is blank, when PvAdSdkManager or Tapjoy is not ready, when encryption fails,
 * or when Tapjoy already holds the same encrypted value. encryptAes turns any failure into an
 * empty string, which realSetUserId treats as an abort. SetUserIdListener logs the outcome and
 * marks userIdSynced on success.
 */
package app.tapjoy

import android.util.Base64
import com.tapjoy.TJSetUserIDListener
import com.tapjoy.Tapjoy
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.union.PvAdSdkManager
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object TapjoyUserIdManager {

    private const val TDS_USER_ID_KEY = "YOUR_32_CHAR_AES_KEY_PLACEHOLDER"
    private const val ALGORITHM = "AES"
    private const val CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding"

    /**
     * Volatile so a write made from the listener callback thread is seen by other threads; within
     * this object only the success callback sets it, to true.
     */
    @Volatile
    private var userIdSynced = false

    @JvmStatic
    fun setUserIdSynced(value: Boolean) {
        userIdSynced = value
    }

    fun realSetUserId(userId: String) {
        if (userId.isBlank()) {
            PvLOG.logInfo("tap_joy", "set userId intercept,  userId blank")
            return
        }
        if (!PvAdSdkManager.isInitialized() ||
            !Tapjoy.isConnected()
        ) {
            PvLOG.logInfo("tap_joy", "set userId intercept,  sdk not ready")
            return
        }

        val oldUserEncrypt = Tapjoy.getUserID()
        val newUserEncrypt = encryptAes(userId, TDS_USER_ID_KEY)

        if (newUserEncrypt.isBlank()) {
            PvLOG.logError("tap_joy", "realSetUserId aborted: encryption failed for userId")
            return
        }

        // ECB mode uses no IV, so the same userId and key always give the same ciphertext; that
        // lets this string comparison detect an unchanged user.
        if (oldUserEncrypt == newUserEncrypt) {
            PvLOG.logInfo("tap_joy", "oldUserEncrypt = newUserEncrypt :$newUserEncrypt   return")
            return
        }

        PvLOG.logInfo("tap_joy", "oldUserEncrypt:$oldUserEncrypt\n newUserEncrypt:$newUserEncrypt")
        // userIdSynced is not reset before this call, so it keeps its earlier value until the
        // listener reports success.
        Tapjoy.setUserID(newUserEncrypt, SetUserIdListener())
    }

    private class SetUserIdListener : TJSetUserIDListener {
        override fun onSetUserIDSuccess() {
            PvLOG.logInfo("tap_joy", "realSetUserId onSetUserIDSuccess")
            setUserIdSynced(true)
        }

        override fun onSetUserIDFailure(code: Int, error: String?) {
            PvLOG.logError("tap_joy", "onSetUserIDFailure code:$code, error:$error")
        }
    }

    /**
     * Encrypts [input] using AES/ECB/PKCS5Padding with the provided [key].
     * @param key A string whose UTF-8 bytes are 16, 24 or 32 bytes long, used as the AES key
     * @return Base64-encoded encrypted string, or empty string on failure.
     */
    fun encryptAes(input: String?, key: String): String {
        if (input.isNullOrBlank()) {
            PvLOG.logWarn("tap_joy", "encryptAES: input is null or blank")
            return ""
        }

        return try {
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            // AES takes only 16, 24 or 32-byte keys; the length is counted in UTF-8 bytes, so a
            // key with multi-byte characters can fail here even when its character count matches.
            if (keyBytes.size != 32 && keyBytes.size != 24 && keyBytes.size != 16) {
                PvLOG.logError("tap_joy", "encryptAES: invalid key length: ${keyBytes.size}")
                return ""
            }

            val secretKeySpec = SecretKeySpec(keyBytes, ALGORITHM)
            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)

            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
            val inputBytes = input.toByteArray(Charsets.UTF_8)
            val encryptedBytes = cipher.doFinal(inputBytes)
            // NO_WRAP keeps the Base64 output on one line; a 10-byte input pads to one 16-byte
            // block and encodes to 24 characters, while a 16-byte input gets a full padding block,
            // 32 bytes, 44 characters.
            val encrypted = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)

            // Only lengths are logged, never the plaintext or ciphertext.
            PvLOG.logDebug("tap_joy", "encryptAES success: input length=${input.length}, output length=${encrypted.length}")
            encrypted
        } catch (e: InvalidKeyException) {
            PvLOG.logErrorWithThrowable("tap_joy", "encryptAES failed - InvalidKeyException: ${e.message}", e)
            PvLOG.logError("tap_joy", "PvDevice may not support 256-bit AES encryption")
            ""
        } catch (e: NoSuchAlgorithmException) {
            PvLOG.logErrorWithThrowable("tap_joy", "encryptAES failed - NoSuchAlgorithmException: ${e.message}", e)
            PvLOG.logError("tap_joy", "PvDevice does not support AES algorithm")
            ""
        } catch (e: NoSuchPaddingException) {
            PvLOG.logErrorWithThrowable("tap_joy", "encryptAES failed - NoSuchPaddingException: ${e.message}", e)
            PvLOG.logError("tap_joy", "PvDevice does not support PKCS5Padding")
            ""
        } catch (e: IllegalArgumentException) {
            PvLOG.logErrorWithThrowable("tap_joy", "encryptAES failed - IllegalArgumentException: ${e.message}", e)
            ""
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("tap_joy", "encryptAES failed - Unexpected exception: ${e.javaClass.simpleName}: ${e.message}", e)
            ""
        }
    }
}
