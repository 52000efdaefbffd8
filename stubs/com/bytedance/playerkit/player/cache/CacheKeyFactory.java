// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.cache.CacheKeyFactory (not served here).
package com.bytedance.playerkit.player.cache;

public interface CacheKeyFactory {
    /** The default key of a url is its md5 in hex. */
    CacheKeyFactory DEFAULT = url -> {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(url.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    };

    String generateCacheKey(String url);
}
