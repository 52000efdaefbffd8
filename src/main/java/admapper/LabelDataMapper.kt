/*
 * Builds LabelData from a native label asset: the position is resolved first, then the content
 * bytes are decoded into a bitmap; a null at either step or any thrown error gives null.
 */
package admapper

import android.graphics.BitmapFactory
import codec.decodeBytes
import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.LabelData

class LabelDataMapper(
    private val positionDataMapper: PositionDataMapper
) {
    fun mapLabel(data: Ad.Display.Native.Asset.LabelAsset): LabelData? {
        return try {
            positionDataMapper.mapPosition(data.pos)?.let { position ->
                data.content.toByteArray().decodeBytes()?.let { bytes ->
                    val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    LabelData(data.w, data.h, image, position)
                }
            }
        } catch (_: Throwable) {
        	null
        }
    }
}
