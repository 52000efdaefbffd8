/*
 * Creates Android HTTP client engines: create applies the caller's block to a new
 * AndroidEngineConfig and hands that config to AndroidClientEngine.
 */
package client.android

import engine.EngineFactory

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.AndroidClientEngine

/**
 * [EngineFactory] creating an [AndroidClientEngine].
 */
public object AndroidEngineFactory : EngineFactory<AndroidEngineConfig> {

    override fun create(block: AndroidEngineConfig.() -> Unit): HttpClientEngine {
        val config = AndroidEngineConfig().apply(block)
        return AndroidClientEngine(config)
    }

    /**
     * Equality is by type, and the constant hash code stays consistent with it.
     */
    override fun equals(other: Any?): Boolean = this === other || other is AndroidEngineFactory

    override fun hashCode(): Int = 885084173

    override fun toString(): String = "Android"
}
