package app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles named by font size, weight and single- or multi-line use.
 * The "Multi" styles add a line height to their single-line counterparts.
 */
@Immutable
data class PvEvaTypography(
    val sp24BlackSingle: TextStyle = TextStyle(fontWeight = FontWeight.Black, fontSize = 24.sp),

    val sp22NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 22.sp),
    val sp22BoldMulti: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        lineHeight = 28.sp
    ),

    val sp20MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 20.sp),
    val sp20MediumMulti: TextStyle = sp20MediumSingle.copy(lineHeight = 30.sp),
    val sp20BoldMulti: TextStyle = sp20MediumMulti.copy(fontWeight = FontWeight.Bold, lineHeight = 30.sp),
    val sp20BoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 20.sp),
    val sp20SemiBoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 20.sp),

    val sp18MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 18.sp),
    val sp18BoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 18.sp),
    val sp18BoldMulti: TextStyle = sp18BoldSingle.copy(lineHeight = 28.sp),
    val sp18MediumMulti: TextStyle = sp18MediumSingle.copy(lineHeight = 28.sp),
    val sp18NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 18.sp),
    val sp18NormalMulti: TextStyle = sp18NormalSingle.copy(lineHeight = 28.sp),

    val sp16BoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp),
    val sp16SemiBoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 16.sp),
    val sp16MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 16.sp),
    val sp16MediumMulti: TextStyle = sp16MediumSingle.copy(lineHeight = 24.sp),
    val sp16NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp),
    val sp16NormalMulti: TextStyle = sp16NormalSingle.copy(lineHeight = 24.sp),

    val sp15NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 15.sp),

    val sp14MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 14.sp),
    val sp14BoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val sp14MediumMulti: TextStyle = sp14MediumSingle.copy(lineHeight = 22.sp),
    val sp14NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val sp14SemiBoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
    val sp14NormalMulti: TextStyle = sp14NormalSingle.copy(lineHeight = 22.sp),

    val sp13NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 13.sp),

    val sp12BoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 12.sp),
    val sp12MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 12.sp),
    val sp12MediumMulti: TextStyle = sp12MediumSingle.copy(lineHeight = 18.sp),
    val sp12NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 12.sp),
    val sp12SemiBoldSingle: TextStyle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 12.sp),
    val sp12NormalMulti: TextStyle = sp12NormalSingle.copy(lineHeight = 18.sp),

    val sp11MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 11.sp),
    val sp11NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 11.sp),
    val sp11NormalMulti: TextStyle = sp11NormalSingle.copy(lineHeight = 16.sp),

    val sp10MediumSingle: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 10.sp),
    val sp10BoldSingle: TextStyle = sp10MediumSingle.copy(fontWeight = FontWeight.Bold),
    val sp10MediumMulti: TextStyle = sp10MediumSingle.copy(lineHeight = 16.sp),
    val sp10NormalSingle: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 10.sp),
    val sp10NormalMulti: TextStyle = sp10NormalSingle.copy(lineHeight = 16.sp),

    val vipGradual: TextStyle = TextStyle(
        brush = Brush.horizontalGradient(
            listOf(Color(0xffffeac2), Color(0xffffda92))
        )
    ),

    val subtitle: TextStyle = sp20BoldMulti.copy(
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.85f),
            offset = Offset.Zero,
            blurRadius = 12f
        )
    ),
    val subtitlePip: TextStyle = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.85f),
            offset = Offset.Zero,
            blurRadius = 12f
        )
    )
)
