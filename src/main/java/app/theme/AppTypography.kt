/*
 * Holds every text style the Compose screens use and hands out one shared set. AppTypography
 * builds its styles as properties once per instance. Its functions either return one of those
 * properties or build a new TextStyle on each call. The companion keeps a single instance that all
 * its accessors return, and AppTypography2 forwards to that instance. localAppTypography uses the
 * same instance as its composition default, so every route reaches the same object unless a
 * provider supplies another. No state changes after construction.
 */
package app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The app's text styles, each under the name the screens read it by. */
@Immutable
class AppTypography {
    /**
     * Every size here falls into one of five pairs: 12sp, 14sp, 14sp Medium (labelLarge only),
     * 16sp Medium and 20sp Bold. A style without fontWeight leaves the weight unset.
     */
    val body: TextStyle = TextStyle(fontSize = 14.sp)
    val bodyLarge: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val bodyM500: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val bodyMedium: TextStyle = TextStyle(fontSize = 14.sp)
    val bodySmall: TextStyle = TextStyle(fontSize = 12.sp)
    val bodyStyle: TextStyle = TextStyle(fontSize = 14.sp)
    val bonus: TextStyle = TextStyle(fontSize = 12.sp)
    val buttonMedium: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    /**
     * The getter is renamed for Java because it would compile to getCaption, the same JVM
     * signature as the getCaption function further down. Kotlin callers still write caption.
     */
    @get:JvmName("captionValue")
    val caption: TextStyle = TextStyle(fontSize = 12.sp)
    val coinAmount: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val episodeLabel: TextStyle = TextStyle(fontSize = 12.sp)
    val label: TextStyle = TextStyle(fontSize = 12.sp)
    val labelBold: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val labelLarge: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val labelSmall: TextStyle = TextStyle(fontSize = 12.sp)
    val labelStyle: TextStyle = TextStyle(fontSize = 12.sp)
    val price: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val progressTime: TextStyle = TextStyle(fontSize = 12.sp)
    val subtitle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val tag: TextStyle = TextStyle(fontSize = 12.sp)
    val tagText: TextStyle = TextStyle(fontSize = 12.sp)
    val tipText: TextStyle = TextStyle(fontSize = 12.sp)
    /**
     * The getter is renamed for the same reason as caption: it would clash with the getTitle
     * function on the JVM.
     */
    @get:JvmName("titleValue")
    val title: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val title1: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val titleLarge: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val titleMedium: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val titleSmall: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val titleStyle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val topBarTitle: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    /**
     * Functions that build a TextStyle return a new object on each call, so results compare equal
     * by value but not by identity. Functions that name a property return that property's shared
     * instance.
     */
    fun benefitsLabel(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    /**
     * A function can share a property's name because the property compiles to getBody, not body.
     * Kotlin picks the function when the call has parentheses.
     */
    fun body(): TextStyle = body
    fun bodySmall(): TextStyle = bodySmall
    fun bodyStyle(): TextStyle = bodyStyle
    fun bodyText(): TextStyle = TextStyle(fontSize = 14.sp)
    fun button(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun buttonLabel(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun buttonLarge(): TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    fun buttonText(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun caption(): TextStyle = caption
    fun compactBodyStyle(): TextStyle = TextStyle(fontSize = 14.sp)
    fun dialogBody(): TextStyle = TextStyle(fontSize = 14.sp)
    fun dialogTitle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun emphasisText(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun floatTimer(): TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    fun getButton(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    /**
     * Returns the caption property, so this and caption() give the same object.
     */
    fun getCaption(): TextStyle = caption
    fun getTitle(): TextStyle = title
    fun guideTextStyle(): TextStyle = TextStyle(fontSize = 14.sp)
    fun headline(): TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    fun highlightStyle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun i(): TextStyle = TextStyle(fontSize = 14.sp)
    fun infoTextStyle(): TextStyle = TextStyle(fontSize = 14.sp)
    fun itemTitle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun label(): TextStyle = label
    fun labelSmall(): TextStyle = labelSmall
    fun labelStyle(): TextStyle = labelStyle
    fun loadingText(): TextStyle = TextStyle(fontSize = 14.sp)
    fun messageText(): TextStyle = TextStyle(fontSize = 14.sp)
    fun normalStyle(): TextStyle = TextStyle(fontSize = 14.sp)
    fun overlayTextStyle(): TextStyle = TextStyle(fontSize = 14.sp)
    fun priceSymbol(): TextStyle = TextStyle(fontSize = 12.sp)
    fun regularText(): TextStyle = TextStyle(fontSize = 14.sp)
    fun smallLabel(): TextStyle = TextStyle(fontSize = 12.sp)
    fun subText(): TextStyle = TextStyle(fontSize = 12.sp)
    fun subtitle(): TextStyle = subtitle
    fun t(): TextStyle = TextStyle(fontSize = 14.sp)
    fun tag(): TextStyle = tag
    fun tagTextStyle(): TextStyle = TextStyle(fontSize = 12.sp)
    fun textStyle(): TextStyle = TextStyle(fontSize = 14.sp)
    fun timerDigit(): TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    fun tipText(): TextStyle = tipText
    fun title(): TextStyle = title
    fun titleMedium(): TextStyle = titleMedium
    fun titleStyle(): TextStyle = titleStyle
    fun toolbarTitle(): TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    fun unlockTextStyle(): TextStyle = TextStyle(fontSize = 14.sp)

    /**
     * Created once when the companion is first used. The current and typography properties and the
     * current, typography and styles functions all return it.
     */
    companion object {
        private val default = AppTypography()

        val current: AppTypography get() = default
        val typography: AppTypography get() = default

        fun current(): AppTypography = default
        fun typography(): AppTypography = default
        fun styles(): AppTypography = default
    }
}

/** Reads the text styles; EvaTheme provides the same set through [localAppTypography]. */
object AppTypography2 {
    /**
     * Each member reads AppTypography.current, so this object holds no instance of its own.
     */
    val current: AppTypography get() = AppTypography.current
    val typography: AppTypography get() = AppTypography.current

    fun current(): AppTypography = AppTypography.current
    fun typography(): AppTypography = AppTypography.current
    fun c(): AppTypography = AppTypography.current
}

/**
 * Readers outside any provider get the shared instance. Because the local is static, a changed
 * provided value recomposes everything under the provider instead of only the readers. It is
 * internal, so only this module can read or provide it.
 */
internal val localAppTypography = staticCompositionLocalOf { AppTypography2.current() }
