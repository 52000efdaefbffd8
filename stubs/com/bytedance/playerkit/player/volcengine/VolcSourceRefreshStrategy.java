// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcSourceRefreshStrategy (not served
// here): the types of an app-given fetcher of fresh urls for expired ones. The stand-in player never loads a url, so
// nothing expires and the fetcher is kept but not asked.
package com.bytedance.playerkit.player.volcengine;

public final class VolcSourceRefreshStrategy {
    public interface VolcUrlRefreshFetcher {
        interface Factory { VolcUrlRefreshFetcher create(); }

        interface Callback {
            void onSuccess(VolcUrlResult result);

            void onError(int errorCode, String errorMsg);
        }

        class VolcUrlRequest {
            public final String mediaId, url, cacheKey;

            public VolcUrlRequest(String mediaId, String url, String cacheKey) {
                this.mediaId = mediaId;
                this.url = url;
                this.cacheKey = cacheKey;
            }
        }

        class VolcUrlResult {
            public final String url;
            public final long expireTimeInMS;

            public VolcUrlResult(String url, long expireTimeInMS) {
                this.url = url;
                this.expireTimeInMS = expireTimeInMS;
            }
        }

        void fetch(VolcUrlRequest request, Callback callback);

        void cancel();
    }
}
