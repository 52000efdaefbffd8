package app.ixdatra.adapter

import org.json.JSONObject
import app.track.ViewTrack

/**
 * This only passes 9 as the third LordeRexSectionAdapter argument.
 */
class ViewTrackEvent(
    viewTrack: ViewTrack,
    jsonObject: JSONObject
) : LordeRexSectionAdapter(viewTrack, jsonObject, 9) {

}
