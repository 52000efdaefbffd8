/*
 * Holds one shared instance with two composable lambdas that show MineComposeScreen, either bare
 * or wrapped in EvaTheme.
 */
package mine2

import androidx.compose.runtime.Composable
import app.theme.EvaTheme
import com.torbedor.read.welriria.mine.ui.compose.MineComposeScreen

/**
 * 注销账号页面的可组合单例：页面内容，以及套上主题的页面内容。
 */
internal class ComposableSingletons {
    internal companion object {
        val instance = ComposableSingletons()
    }
    val deleteAccountScreenLambda: @Composable () -> Unit = { MineComposeScreen() }

    /**
     * This calls the bare lambda, so both lambdas render the same screen content.
     */
    val deleteAccountDialogLambda: @Composable () -> Unit = { EvaTheme() { deleteAccountScreenLambda() } }
}
