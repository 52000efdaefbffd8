/*
 * Streams the file through MD5 in 8 KB chunks, so the whole file is never held in memory.
 */
package apk

import java.io.File
import java.security.MessageDigest

/**
 * MD5 of a file's bytes, as lower-case hex.
 */
class FileHasher private constructor(private val file: File) {

    fun computeHash(): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // %02x pads each byte to two digits and prints a negative byte unsigned, for example -1 as
        // "ff", giving 32 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    companion object {
        fun of(file: File): FileHasher = FileHasher(file)
    }
}
