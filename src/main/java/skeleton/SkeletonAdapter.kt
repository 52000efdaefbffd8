/*
 * Builds placeholder rows for a page type. setSkeletonType registers binders for SkeletonData,
 * fills the rows for the type, then sets them on the adapter and refreshes it.
 */
package skeleton

import adapter.EpisodeAdapter
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import albetec.BidMetadata
import albetec.BillboardSlide3Adapter
import albetec.DailyRecordEvent
import albetec.RandomHeightAdapter
import albetec.ShimmerAdapter
import albetec.RankingsShimmerAdapter
import albetec.SpacerAdapter

class SkeletonAdapter : EpisodeAdapter() {

    fun setSkeletonType(type: String = PvLocalChannelItemModel.TYPE_COMMON) {
        // Picks the skeleton binder for each component type
        register(SkeletonData::class.java).to(
            ShimmerAdapter(),
            BidMetadata(),
            BillboardSlide3Adapter(),
            DailyRecordEvent(),
            SpacerAdapter(),
            RandomHeightAdapter(),
            RankingsShimmerAdapter()
        ).withKotlinClassLinker { pos, data ->
            when (data.componentType) {
                "banner_roll" ->ShimmerAdapter::class
                "billboard_2_3" -> DailyRecordEvent::class
                "billboard_slide_1_N" ->BidMetadata::class
                "billboard_slide_3_N" ->BillboardSlide3Adapter::class
                "rankings" -> RankingsShimmerAdapter::class
                "billboard_2_feed_title" ->SpacerAdapter::class
                else -> RandomHeightAdapter::class
            }
        }

        val data = mutableListOf<SkeletonData>()
        // Category pages show 31 identical "rankings" rows, all bound by RankingsShimmerAdapter.
        if (type == PvLocalChannelItemModel.TYPE_CATEGORY){
            repeat(31) {
                data.add(SkeletonData("rankings"))
            }
        }else{
            // The default layout has 34 rows: rows 0 to 5 follow a fixed header sequence, and rows
            // 6 to 33 all get "billboard_2_feed".
            repeat(34) {
                // "billboard_2_feed" has no branch in the linker, so those 28 rows fall through to
                // RandomHeightAdapter.
                data.add(SkeletonData(
                      when (it) {
                        0 -> "banner_roll"
                        // Rows 1 and 3 share this type, so both bind through BidMetadata.
                        1 -> "billboard_slide_1_N"
                        2 -> "billboard_slide_3_N"
                        3 -> "billboard_slide_1_N"
                        4 -> "billboard_2_3"
                        5 -> "billboard_2_feed_title"
                        else -> "billboard_2_feed"
                    }
                ))
            }
        }

        setItems(data)
        // Forces a full redraw, since every row may differ from before.
        notifyDataSetChanged()
    }
}
