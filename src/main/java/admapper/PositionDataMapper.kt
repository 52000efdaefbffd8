/*
 * Maps the four corner values of the protobuf asset position enum onto PositionData, and gives
 * null for every other value.
 */
package admapper

import com.explorestack.protobuf.adcom.NativeAssetPosition
import io.bidmachine.PositionData

class PositionDataMapper {
    fun mapPosition(data: NativeAssetPosition): PositionData? {
        return try {
            when (data) {
                NativeAssetPosition.ASSET_POSITION_TOP_LEFT -> {
                    PositionData.TopLeft
                }

                NativeAssetPosition.ASSET_POSITION_TOP_RIGHT -> {
                    PositionData.TopRight
                }

                NativeAssetPosition.ASSET_POSITION_BOTTOM_LEFT -> {
                    PositionData.BottomLeft
                }

                NativeAssetPosition.ASSET_POSITION_BOTTOM_RIGHT -> {
                    PositionData.BottomRight
                }

                else -> {
                    // Any value besides the four corners lands here, so LabelDataMapper drops the
                    // whole label.
                    null
                }
            }
        } catch (_: Throwable) {
        	null
        }
    }
}
