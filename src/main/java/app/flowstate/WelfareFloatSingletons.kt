/*
 * Supplies one composable lambda for AnimatedContent whose state is a nullable string. A null
 * state shows a 32 dp task icon, and any other string is shown as centred bold white 18 sp text.
 * The lambda lives in a private object, so every read of the public value returns the same
 * instance.
 */
package app.flowstate

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.CommonDrawables
import app.theme.EvaFontFamilies

object WelfareFloatSingletons {
    
    val animatedLambda: @Composable AnimatedContentScope.(String?) -> Unit = WelfareFloatLambda.instance

    private object WelfareFloatLambda {
        val instance: @Composable AnimatedContentScope.(String?) -> Unit = { content(it) }

        @Composable
        private fun AnimatedContentScope.content(text: String?) {
            // Null is the only case that draws the image; an empty string still goes to the text
            // branch.
            if (text == null) {
                Image(
                    painter = painterResource(CommonDrawables.taskIcon),
                    contentDescription = "Task",
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color.Transparent),
                )
            } else {
                Text(
                    text = text,
                    fontFamily = EvaFontFamilies.bold(),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 18.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                    )
                )
            }
        }
    }

}
