/*
 * Renders BannerItemBean content into a layout inflated once per view: the title text, the item
 * image and a fixed play icon are set on every bind.
 */
package feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.density.dpToPx
import app.image3.load
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.ViewIds
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView
import app.zenrario.BannerItemBean

class RoundImageAdapter(private val roundRadius: Int = 12.dpToPx().toInt()) : BaseImageAdapter() {

    override fun createView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(LayoutRes.y, null)
    }

    override fun bindView(targetView: View, content: Any, position: Int) {
        // Other content returns before anything is set, so a reused view keeps the title and
        // images from its previous bind.
        if (content !is BannerItemBean) return
        val image = targetView.findViewById<PvRoundImageView>(ViewIds.x0)!!
        val play_btn = targetView.findViewById<PvRoundImageView>(ViewIds.m)!!
        val title = targetView.findViewById<TextView>(ViewIds.T2)!!
        title.text = content.title
        image.load(image, content.image, null)
        // The play icon is a fixed drawable, so it comes out the same for every item.
        play_btn.load(play_btn, DrawableRes.f0, null)
    }
}
