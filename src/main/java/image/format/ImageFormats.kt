/*
 * Keeps a shared list of recognized image extensions and guesses an image type from a URL. It
 * checks the text after the last dot, then the text after the last slash, against that list. A
 * miss, a non-http URL, a null URL or any exception yields the string "error".
 */
package image.format

import java.util.Locale

/**
 * 支持的图片格式集合
 */
class ImageFormats {
    companion object {
        private var SUPPORTED_EXTENSIONS: MutableList<String> = ArrayList()

        init {
            SUPPORTED_EXTENSIONS.add("png")
            SUPPORTED_EXTENSIONS.add("jpeg")
            SUPPORTED_EXTENSIONS.add("webp")
            SUPPORTED_EXTENSIONS.add("heif")
            SUPPORTED_EXTENSIONS.add("gif")
            SUPPORTED_EXTENSIONS.add("bmp")
            SUPPORTED_EXTENSIONS.add("jpg")
        }

        /**
         * Returns the live list, so a caller's additions change what isSupportedType accepts.
         */
        fun getSupportedExtensions(): MutableList<String> = SUPPORTED_EXTENSIONS

        fun extractImageType(url: String?): String {
            try {
                // A null URL becomes empty, fails the http check and ends in "error".
                val url = url ?: ""
                if (url.startsWith("http")) {
                    if (url.contains(".")) {
                        var extractedType = url.substring(url.lastIndexOf("."), url.length)
                        extractedType = extractedType.lowercase(Locale.ROOT).replace(".", "")
                        if (isSupportedType(extractedType)) {
                            return extractedType
                        }
                    }
                    if (url.contains("/")) {
                        var extractedType = url.substring(url.lastIndexOf("/"), url.length)
                        extractedType = extractedType.lowercase(Locale.ROOT).replace("/", "")
                        if (isSupportedType(extractedType)) {
                            return extractedType
                        }
                    }
                }
            } catch (_: Exception) {
            }
            return "error"
        }

        fun isSupportedType(type: String): Boolean = SUPPORTED_EXTENSIONS.contains(type)
    }
}
