/*
 * Defines the app's Compose colour palette and the ways to reach it. EvaColor sets each colour
 * once per instance as a property, and its functions either return one of those properties or
 * build a fresh Color on each call. ThemeColors keeps the single instance that all its accessors
 * return. localThemeColors uses that instance as the default when no provider is in scope, so each
 * path sees the same colours. Nothing changes after construction.
 */
package app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's colours: a dark theme with light text. Each name the screens read is here, as a
 * property or a function as they read it.
 */
@Immutable
class EvaColor {
    /**
     * Only nine ARGB values appear, packed as 0xAARRGGBB. A leading 0xFF is opaque, 0x33 is 51/255
     * (about 20%), 0x99 is 153/255 (60%), 0xB3 is 179/255 (70%) and 0xCC is 204/255 (80%).
     * errorColor and toastBackground each use a value found nowhere else.
     */
    val accent: Color = Color(0xFFFF4D6A)
    val background: Color = Color(0xFF262626)
    val barBackground: Color = Color(0xFF262626)
    val bgColor: Color = Color(0xFF262626)
    val border: Color = Color(0x33FFFFFF)
    val bottomBar: Color = Color(0xFF262626)
    val cardBackground: Color = Color(0xFF262626)
    val cardBorder: Color = Color(0x33FFFFFF)
    val cardSelected: Color = Color(0xFF262626)
    val coinTint: Color = Color(0xFFFF4D6A)
    val divider: Color = Color(0x33FFFFFF)
    val errorColor: Color = Color(0xFFFF5252)
    val headerBackground: Color = Color(0xFF262626)
    val iconColor: Color = Color(0xFFFFFFFF)
    /**
     * The getter is renamed for Java because it would compile to getIconTint, clashing with the
     * getIconTint function below. Kotlin callers still write iconTint.
     */
    @get:JvmName("iconTintValue")
    val iconTint: Color = Color(0xFFFFFFFF)
    val idleColor: Color = Color(0xFF8A8A8A)
    val menuBackground: Color = Color(0xFF262626)
    val primary: Color = Color(0xFFFF4D6A)
    val primaryText: Color = Color(0xFFFFFFFF)
    val progressColor: Color = Color(0xFFFF4D6A)
    val scrim: Color = Color(0x99000000)
    val secondText: Color = Color(0xB3FFFFFF)
    /**
     * This has the same clash as iconTint, here with getSecondaryText. secondaryText() needs no
     * rename since it compiles under its own name.
     */
    @get:JvmName("secondaryTextValue")
    val secondaryText: Color = Color(0xB3FFFFFF)
    val sheetBackground: Color = Color(0xFF262626)
    val surfaceMuted: Color = Color(0xB3FFFFFF)
    val tagBackground: Color = Color(0xFF262626)
    val tagText: Color = Color(0xFFFFFFFF)
    val text: Color = Color(0xFFFFFFFF)
    val textColor: Color = Color(0xFFFFFFFF)
    val textDisabled: Color = Color(0xFF8A8A8A)
    val textHighlight: Color = Color(0xFFFFFFFF)
    val textMain: Color = Color(0xFFFFFFFF)
    val textNormal: Color = Color(0xFFFFFFFF)
    val textOnDark: Color = Color(0xFFFFFFFF)
    val textPrimary: Color = Color(0xFFFFFFFF)
    val textSecondary: Color = Color(0xB3FFFFFF)
    val textTertiary: Color = Color(0xFF8A8A8A)
    val tipBackground: Color = Color(0xFF262626)
    val tipBorder: Color = Color(0x33FFFFFF)
    val titleColor: Color = Color(0xFFFFFFFF)
    val titleText: Color = Color(0xFFFFFFFF)
    val toastBackground: Color = Color(0xCC000000)
    val trackColor: Color = Color(0x33FFFFFF)
    val vipAccent: Color = Color(0xFFFF4D6A)
    fun G(): Color = Color(0xFFFF4D6A)
    /**
     * Color is a value class over a Long, so functions that build a new Color on each call
     * allocate nothing and compare equal by value with the matching properties.
     */
    fun accent(): Color = accent
    fun backgroundColor(): Color = Color(0xFF262626)
    fun badgeTextColor(): Color = Color(0xFFFFFFFF)
    fun border(): Color = border
    fun borderColor(): Color = Color(0x33FFFFFF)
    fun bottomBackground(): Color = Color(0xFF262626)
    fun buttonBackground(): Color = Color(0xFF262626)
    fun cardBackground(): Color = cardBackground
    fun closeIcon(): Color = Color(0xFFFFFFFF)
    fun darkLoadingText(): Color = Color(0xFFFFFFFF)
    fun darkMessageText(): Color = Color(0xFFFFFFFF)
    fun dialogBackground(): Color = Color(0xFF262626)
    fun floatText(): Color = Color(0xFFFFFFFF)
    fun getButtonText(): Color = Color(0xFFFFFFFF)
    /**
     * Takes the JVM name getIconTint that the renamed getter gave up, and returns the same value.
     */
    fun getIconTint(): Color = iconTint
    fun getMask(): Color = Color(0x99000000)
    fun getSecondaryText(): Color = secondaryText
    fun headerBackground(): Color = headerBackground
    fun highlightText(): Color = Color(0xFFFFFFFF)
    fun hintText(): Color = Color(0xFF8A8A8A)
    fun infoTextColor(): Color = Color(0xB3FFFFFF)
    fun itemBackground(): Color = Color(0xFF262626)
    fun k(): Color = Color(0xFFFF4D6A)
    fun labelColor(): Color = Color(0xB3FFFFFF)
    fun loadingBackground(): Color = Color(0xFF262626)
    fun mask(): Color = Color(0x99000000)
    fun originalPriceColor(): Color = Color(0xFFFF4D6A)
    fun overlayTextColor(): Color = Color(0xFFFFFFFF)
    fun pageBackground(): Color = Color(0xFF262626)
    fun panelBackground(): Color = Color(0xFF262626)
    fun primary(): Color = primary
    fun primaryText(): Color = primaryText
    fun progressColor(): Color = progressColor
    fun scrim(): Color = scrim
    fun secondaryText(): Color = secondaryText
    fun shimmerColor(): Color = Color(0xFF262626)
    fun subscribeTextColor(): Color = Color(0xB3FFFFFF)
    fun surface(): Color = Color(0xFF262626)
    fun tagBackgroundColor(): Color = Color(0xFF262626)
    fun tagTextColor(): Color = Color(0xFFFFFFFF)
    fun text(): Color = text
    fun textColor(): Color = textColor
    fun textHighlight(): Color = textHighlight
    fun textHint(): Color = Color(0xFF8A8A8A)
    fun textOnButton(): Color = Color(0xFFFFFFFF)
    fun textOnGradient(): Color = Color(0xFFFFFFFF)
    fun textPrimary(): Color = textPrimary
    fun textSecondary(): Color = textSecondary
    fun tipText(): Color = Color(0xB3FFFFFF)
    fun titleText(): Color = titleText
    fun titleTextColor(): Color = Color(0xFFFFFFFF)
    fun toggleTextColor(): Color = Color(0xFFFFFFFF)
    fun unchecked(): Color = Color(0xFF8A8A8A)
    fun unlockLabelText(): Color = Color(0xB3FFFFFF)
    fun unlockRowText(): Color = Color(0xFFFFFFFF)
    fun z(): Color = Color(0xFFFF4D6A)
}

/** Reads the colours; EvaTheme provides the same set through [localThemeColors]. */
object ThemeColors {
    /**
     * Created once, on first use of ThemeColors. current, colors, current(), colors() and c() all
     * return this instance.
     */
    private val default = EvaColor()

    val current: EvaColor get() = default
    val colors: EvaColor get() = default

    fun current(): EvaColor = default
    fun colors(): EvaColor = default
    fun c(): EvaColor = default
}

/**
 * Because the local is static, a new provided value recomposes all content under the provider. It
 * is internal, so only this module can read or provide it.
 */
internal val localThemeColors = staticCompositionLocalOf { ThemeColors.current() }
