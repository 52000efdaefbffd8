/*
 * Contract for objects that can render themselves as a JSONObject, without checked exceptions.
 */
package app;

import org.json.JSONObject;

public interface JsonProvider {
    JSONObject toJson();
}
