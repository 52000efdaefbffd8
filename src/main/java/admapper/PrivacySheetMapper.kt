/*
 * Builds PrivacySheetData only when the asset's data value parses as privacy-sheet params and its
 * label maps to LabelData; otherwise, or on any thrown error, it gives null.
 */
package admapper

import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.PrivacySheetData
import privacy.parsePrivacySheetParams

class PrivacySheetMapper(
    private val labelDataMapper: LabelDataMapper
) {
    fun mapPrivacySheet(data: Ad.Display.Native.Asset) : PrivacySheetData? {
        return try {
                parsePrivacySheetParams(data.data.value)?.let {
                    labelDataMapper.mapLabel(data.label)?.let { labelData ->
                        PrivacySheetData(labelData, it)
                    }
            }
        } catch (_: Throwable) {
        	null
        }
    }
}
