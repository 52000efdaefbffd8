/*
 * Extends the remote contract with a call that fetches a tag list.
 */
package app.remote;

import java.util.List;

public interface TagProvider extends RemoteApi {

    List<String> fetchTags();
}
