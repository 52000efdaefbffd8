/*
 * Builds the download manager page from three nested composable lambdas. The body applies
 * EvaTheme, the middle layer paints the theme background colour, and the inner layer fills a Box
 * with DownloadScreen.
 */
package compose.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.EvaTheme
import app.theme.themeColors
import app.ui.EvaBackground
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr.DownloadScreen

/**
 * 下载管理页面 Compose 内容 Lambda 集合。
 */
object DownloadManagerComposables {

    /**
     * 铺满的 Box 中展示下载管理界面。
     */
    private val downloadManagerLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            DownloadScreen()
        }
    }

    /**
     * 以主题背景色为底，内容为下载管理界面。
     */
    private val topBarLambda: @Composable () -> Unit = {
        EvaBackground(
            color = themeColors().background,
            content = getDownloadManagerLambda(),
        )
    }

    /**
     * 主题包裹的页面内容。
     */
    private val bodyLambda: @Composable () -> Unit = {
        EvaTheme(content = getTopBarLambda())
    }

    /**
     * Each property's lambda calls these getters only when it is invoked, so the declaration order
     * of the properties does not affect initialization.
     */
    fun getDownloadManagerLambda(): @Composable () -> Unit {
        return downloadManagerLambda
    }

    fun getTopBarLambda(): @Composable () -> Unit {
        return topBarLambda
    }

    /**
     * This is the outermost layer; the inner lambdas on their own render without EvaTheme applied.
     */
    fun getBodyLambda(): @Composable () -> Unit {
        return bodyLambda
    }
}
