/*
 * Turns a paging LoadState into footer content: a 24 dp spinner while loading, a centered failure
 * text on error, and a centered end text only once pagination has ended.
 */
package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import app.theme.StringIds
import app.theme.appTypography
import app.theme.evaColors
import com.torbedor.read.welriria.business.resource.component.LoadingProgress

// Footer of a paged list: progress while loading, a message on error or at the end of the data
@Composable
fun EvaFooter(state: LoadState) {
    // The branches cover every LoadState subclass. NotLoading with more pages left emits nothing,
    // so the footer takes no space between loads.
    when (state) {
        is LoadState.Loading ->
            LoadingProgress(
                modifier = Modifier.size(24.dp),
            )

        is LoadState.Error ->
            Text(
                text = stringResource(StringIds.loadFailed),
                color = evaColors().secondText,
                textAlign = TextAlign.Center,
                style = appTypography().bodyM500,
            )

        is LoadState.NotLoading ->
            if (state.endOfPaginationReached) {
                // Styled like the error text, so the two final states look the same and differ
                // only in their string resource.
                Text(
                    text = stringResource(StringIds.noMoreData),
                    color = evaColors().secondText,
                    textAlign = TextAlign.Center,
                    style = appTypography().bodyM500,
                )
            }
    }
}
