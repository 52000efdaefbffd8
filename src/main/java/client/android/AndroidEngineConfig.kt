/*
 * Holds settings for the Android HTTP engine. These are a connect timeout and a socket timeout,
 * both defaulting to the same private constant, plus configurator functions for HTTPS and plain
 * HTTP connections that do nothing by default.
 */
package client.android

import engine.EngineConfig

import java.net.HttpURLConnection

import javax.net.ssl.HttpsURLConnection

public class AndroidEngineConfig : EngineConfig() {
    public val connectTimeout: Int = DEFAULT_CONNECT_TIMEOUT
    public val socketTimeout: Int = DEFAULT_READ_TIMEOUT

    /**
     * ### Configurator function for [HttpsURLConnection].
     */
    public val httpsConfigurator: (HttpsURLConnection) -> Unit = {}

    /**
     * ### Configurator function for [HttpURLConnection].
     */
    public val httpConfigurator: HttpURLConnection.() -> Unit = {}

    private companion object {
        /**
         * Connection timeout.
         */
        private const val DEFAULT_CONNECT_TIMEOUT = 100000

        /**
         * Socket timeout.
         */
        private const val DEFAULT_READ_TIMEOUT = 100000
    }
}
