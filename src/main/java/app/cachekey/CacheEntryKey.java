/*
 * Pairs a string key with an integer version and renders both as a JSON-shaped object string.
 */
package app.cachekey;

public class CacheEntryKey {
    public String key;
    public int version;

    public CacheEntryKey(String key, int version) {
        this.key = key;
        this.version = version;
    }

    @Override
    public String toString() {
        return "{\"key\":\"" + this.key + "\",\"version\":" + this.version + "}";
    }
}
