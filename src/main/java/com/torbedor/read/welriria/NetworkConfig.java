/*
 * Holds network settings as mutable fields with no methods of its own, so other code in this
 * package reads and writes them directly. Most fields are package-private, and only a few are
 * public.
 */
package com.torbedor.read.welriria;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

abstract class NetworkConfig {
    public String baseUrl;

    public List<String> extraHeaders;

    public SSLSocketFactory sslSocketFactory;

    int connectTimeout;

    int readTimeout;

    boolean useProxy;

    String proxyHost;

    int proxyPort;

    boolean gzipEnabled;

    boolean useHttps;

    String pinnedCertificate;

    boolean compressRequests;

    boolean followRedirects;

    boolean allowRetry;

    public boolean retryOnFailure;

    boolean cacheEnabled;

    /**
     * The default is 32 × 1024 × 1024 = 33,554,432 bytes, which is 32 MiB.
     */
    long cacheSize = 32L * 1024L * 1024L;

    int idleTimeoutSeconds = 30;

    public int maxConnections = 24;

    public int maxIdleConnections = 48;

    public boolean keepAlive;

    boolean reuseConnections;

    boolean logEnabled;

    boolean persistCookies;

    boolean debugRequests = false;

    boolean trustAllCerts = false;

    boolean useSystemProxy = false;

    boolean enableHttp2 = false;

    /**
     * This is the only boolean initialised to true, and every other boolean starts false, either
     * explicitly or by default.
     */
    boolean verifyCertificates = true;

    public boolean verifyHost;

    boolean offlineMode = false;
}
