/*
 * Builds Compose font families for three weights and uses the system default font when the layout
 * is right-to-left or when loading fails.
 */
package app.theme

import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.torbedor.read.welriria.app.language.LanguageHelper

object EvaFontFamilies {
    private val typefaceCache = mutableMapOf<Int, Typeface>()
    /**
     * Each call creates a new FontFamily; no result is reused between calls.
     */
    private fun loadFontFamily(fontResId: Int, weight: FontWeight): FontFamily {
        if (LanguageHelper.isRtl()) return FontFamily.Default
        return try {
            FontFamily(Font(fontResId, weight))
        } catch (e: Throwable) {
            FontFamily.Default
        }
    }

    fun bold(): FontFamily {
        return loadFontFamily(FontIds.BOLD, FontWeight.Bold)
    }

    fun medium(): FontFamily {
        return loadFontFamily(FontIds.MEDIUM, FontWeight.Medium)
    }

    fun normal(): FontFamily {
        return loadFontFamily(FontIds.NORMAL, FontWeight.Normal)
    }
}
