/*
 * Contract for named events whose toJson may throw JSONException.
 */
package app;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSource {
    JSONObject toJson() throws JSONException;

    String getEventName();
}
