/*
 * Contract for providers identified by a single string key.
 */
package identity

interface KeyProvider {

    // 唯一key
    val key: String
}
