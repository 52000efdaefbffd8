/*
 * Renders a native ad's overlay labels as image views in the corners of this FrameLayout.
 * bindNativeData groups the ad label and the privacy label into one horizontal LinearLayout per
 * position, so both share a row when their positions match. It then adds each row with an 8dp
 * margin and corner gravity. Tapping the privacy label opens a privacy sheet dialog, and each bind
 * clears earlier views first.
 */
package app.nativeview

import valmevan.PriceInfo
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import io.bidmachine.LabelData
import io.bidmachine.PositionData
import io.bidmachine.PrivacySheetData
import io.bidmachine.core.g_2
import io.bidmachine.rendering.view.PrivacySheetDialog
import util.StringIds

class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun bindNativeData(nativeData: PriceInfo) {
        // Clears views from a previous bind so that repeated calls do not stack labels.
        removeAllViews()

        val ctx = context
        // Keyed by label position, this map lets the privacy label join the ad label's row when
        // both report the same position.
        val positionToLayout = mutableMapOf<PositionData, LinearLayout>()

        val labelData = nativeData.getLabelData()
        if (labelData != null) {
            val container = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
            }

            // The ad label is added with no margins, so any gap between the two labels comes from
            // the privacy label's margin.
            container.addView(createLabelView(labelData, 0, 0))
            positionToLayout[labelData.positionData] = container
        }

        val privacySheetData = nativeData.getPrivacySheetData()
        if (privacySheetData != null) {
            val privacyData = privacySheetData.labelData

            val position = privacyData.positionData
            // Reuses the ad label's row when positions match, and otherwise starts a new row for
            // the privacy label.
            val container = positionToLayout[position] ?: LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
            }

            positionToLayout[position] = container

            val dp5 = StringIds.dpToPx(ctx, 5f)
            var leftMargin = 0
            var rightMargin = 0
            val insertIndex: Int

            // Left-aligned labels put the privacy icon first, others append it
            when (position) {
                PositionData.TopLeft,
                PositionData.BottomLeft -> {
                    insertIndex = 0
                    // Example: the ad label already sits in a TopLeft row, so the privacy icon
                    // goes to index 0 with a 5dp right margin. In an empty row both margins stay
                    // 0.
                    rightMargin = if (container.childCount > 0) dp5 else 0
                }

                else -> {
                    insertIndex = container.childCount
                    leftMargin = if (container.childCount > 0) dp5 else 0
                }
            }

            val privacyLabelView = createLabelView(privacyData, leftMargin, rightMargin)
            container.addView(privacyLabelView, insertIndex)

            privacyLabelView.setOnClickListener { view ->
                openPrivacySheet(privacySheetData, view)
            }
        }
        // Each row is inset 8dp on every side from this view's edges.
        val dp8 = StringIds.dpToPx(ctx, 8f)
        for ((position, container) in positionToLayout) {
            val params = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp8, dp8, dp8, dp8)
            }
            // Positions other than the four corners leave gravity unset, so FrameLayout places
            // that row at its default top-start spot.
            when (position) {
                PositionData.TopLeft -> params.gravity = Gravity.TOP or Gravity.LEFT
                PositionData.BottomLeft -> params.gravity = Gravity.BOTTOM or Gravity.LEFT
                PositionData.TopRight -> params.gravity = Gravity.TOP or Gravity.RIGHT
                PositionData.BottomRight -> params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                else -> {}
            }
            addView(container, params)
        }
    }

    private fun createLabelView(label: LabelData, marginStart: Int, marginEnd: Int): ImageView {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageBitmap(label.image)
            // Width and height come from the label's dp sizes converted to pixels. Margins are
            // horizontal only.
            layoutParams = LinearLayout.LayoutParams(
                StringIds.dpToPx(context, label.widthDp), StringIds.dpToPx(context, label.heightDp)
            ).apply {
                setMargins(marginStart, 0, marginEnd, 0)
            }
        }
    }

    companion object {
        /**
         * Declared in the companion object, so it uses no view state beyond the sheet data and the
         * clicked view it is given.
         */
        private fun openPrivacySheet(privacySheetData: PrivacySheetData, v: View) {
            PrivacySheetDialog.c.a(
                g_2.findDialogContext(v.context, v),
                privacySheetData.privacySheetParams
            )
        }
    }
}
