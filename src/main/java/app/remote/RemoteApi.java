/*
 * Contract for exposing a client and fetching string items between two longs.
 */
package app.remote;

import java.util.List;

import org.json.JSONObject;

import app.client.Client;

public interface RemoteApi {

    Client getClient();

    List<String> fetchItems(long from, long to, JSONObject json, String tag);

}
