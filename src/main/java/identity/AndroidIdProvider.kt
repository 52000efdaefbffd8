/*
 * Provider for the key "android_id", adding nothing to BaseIdProvider.
 */
package identity

internal object AndroidIdProvider : BaseIdProvider("android_id")
