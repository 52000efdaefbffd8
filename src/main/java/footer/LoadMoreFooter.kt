package footer

import android.content.Context
import app.theme.DrawableRes2
import refreshfooter.FooterBase

/**
 * The app's default load-more footer: the base footer with the loading icon.
 */
class LoadMoreFooter(context: Context) : FooterBase(context) {
    init {
        arrowView.setImageResource(DrawableRes2.loadingIcon)
    }
}
