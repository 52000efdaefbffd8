/*
 * Keeps one HLS playlist loader per source url in a lock-guarded map, starting it from
 * preloadSource and dropping it when it reports cancel, completion or error. Lookups by file key
 * scan every loader and ask whether the key is its own, so cancel, isHLSKey and
 * onPreloadStatusChanged share one search. Each loader's events go to every registered listener,
 * after its map entry is removed and released. Master playlist selection goes to the manager-wide
 * listener, read when the callback fires, so setting it later also affects loaders already
 * started.
 */
package com.bytedance.vcloud.cacheModule.preloaderManager;

import com.bytedance.vcloud.cacheModule.PlaylistLoader;
import com.bytedance.vcloud.cacheModule.info.MasterPlaylist;
import com.bytedance.vcloud.cacheModule.inner.HLSPlaylistLoader;
import com.bytedance.vcloud.cacheModule.utils.CmLog;
import com.ss.mediakit.medialoader.AVMDLDataLoaderNotifyInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HLSPreloaderManager {
  private static final String TAG = HLSPreloaderManager.class.getSimpleName();
  /**
   * Keyed by source url and guarded by mLock; an entry lives from preloadSource until that
   * loader's cancel, complete or error callback removes it.
   */
  private final Map<String, HLSPlaylistLoader> mPreloaders = new HashMap<>();
  private final Object mLock = new Object();
  /**
   * Copy-on-write so loader callbacks can iterate without a lock while listeners are added or
   * removed.
   */
  private final List<PlaylistLoader.ILoaderListener> mListeners = new CopyOnWriteArrayList<>();
  private PlaylistLoader.OnMasterPlaylistListener mMasterPlaylistListener = null;

  /**
   * The JVM creates the instance when the nested holder class is first used, which is on the first
   * call here.
   */
  public static HLSPreloaderManager getInstance() {
    return PlaylistLoaderMangerInner.sInstance;
  }

  /**
   * A linear scan under the lock that returns the first loader whose isMyKey accepts the key, or
   * null when none does; callers use the loader after the lock is released.
   */
  private HLSPlaylistLoader getPlaylistLoader(String fileKey) {
    synchronized (mLock) {
      for (String url : mPreloaders.keySet()) {
        HLSPlaylistLoader playlistLoader = mPreloaders.get(url);
        if (playlistLoader.isMyKey(fileKey)) {
          return playlistLoader;
        }
      }
    }
    return null;
  }

  public void addLoaderListener(PlaylistLoader.ILoaderListener listener) {
    if (null != listener) {
      mListeners.add(listener);
    }
  }

  /**
   * True only means a loader claimed the key; its map entry goes away later, when the loader
   * reports onCancel.
   */
  public boolean cancel(String fileKey) {
    CmLog.d(TAG, "cancel : fileKey = " + fileKey);
    HLSPlaylistLoader playlistLoader = getPlaylistLoader(fileKey);
    if (null != playlistLoader) {
      CmLog.d(TAG, "cancel : playlistLoader = " + fileKey);
      playlistLoader.cancel();
      return true;
    }
    return false;
  }

  /**
   * Entries are not removed here; each one leaves the map through its own loader's onCancel.
   */
  public void cancelAll() {
    synchronized (mLock) {
      for (String url : mPreloaders.keySet()) {
        HLSPlaylistLoader playlistLoader = mPreloaders.get(url);
        playlistLoader.cancel();
      }
    }
  }

  public PlaylistLoader.OnMasterPlaylistListener getOnMasterPlaylistListener() {
    return mMasterPlaylistListener;
  }

  public boolean isHLSKey(String fileKey) {
    HLSPlaylistLoader playlistLoader = getPlaylistLoader(fileKey);
    return playlistLoader != null ? true : false;
  }

  /**
   * status must be non-null because its name is logged first; returns false when no loader claims
   * the key.
   */
  public boolean onPreloadStatusChanged(String fileKey, PlaylistLoader.LoadStatus status, AVMDLDataLoaderNotifyInfo ext) {
    CmLog.d(TAG, "onPreloadStatusChanged : fileKey = " + fileKey + ", status = " + status.name());
    HLSPlaylistLoader playlistLoader = getPlaylistLoader(fileKey);
    if (null != playlistLoader) {
      return playlistLoader.processStatusChange(fileKey, status, ext);
    }
    return false;
  }

  /**
   * The check and the put share one lock hold, so concurrent calls with the same url start at most
   * one loader; a repeat call while it is present is ignored, openTimeout included.
   */
  public void preloadSource(String url, long openTimeout) {
    CmLog.d(TAG, "preloadSource : url = " + url);
    HLSPlaylistLoader playlistLoader = null;
    synchronized (mLock) {
      if (mPreloaders.containsKey(url)) {
        return;
      }
      playlistLoader = new HLSPlaylistLoader(url, openTimeout);
      mPreloaders.put(url, playlistLoader);
    }
    playlistLoader.setLoaderListener(new PlaylistLoader.ILoaderListener() {
      @Override
      public void onCancel(String fileKey, String url) {
        // Here url is the callback's own parameter, which shadows preloadSource's url, so the
        // entry removed is keyed by the url the loader reports.
        HLSPlaylistLoader playlistLoader = null;
        synchronized (mLock) {
          if (mPreloaders.containsKey(url)) {
            playlistLoader = mPreloaders.remove(url);
          }
        }

        // Release runs outside the lock and only when this callback actually removed the entry.
        if (null != playlistLoader) {
          playlistLoader.release();
        }

        for (Iterator<PlaylistLoader.ILoaderListener> iterator = mListeners.iterator(); iterator.hasNext(); ) {
          PlaylistLoader.ILoaderListener loadListener = iterator.next();
          loadListener.onCancel(fileKey, url);
        }
      }

      @Override
      public void onCompleted(String fileKey, AVMDLDataLoaderNotifyInfo ext) {
        HLSPlaylistLoader playlistLoader = null;
        synchronized (mLock) {
          // Unlike onCancel, url here is the preloadSource argument captured by the anonymous
          // class.
          if (mPreloaders.containsKey(url)) {
            playlistLoader = mPreloaders.remove(url);
          }
        }
        if (null != playlistLoader) {
          playlistLoader.release();
        }

        for (Iterator<PlaylistLoader.ILoaderListener> iterator = mListeners.iterator(); iterator.hasNext(); ) {
          PlaylistLoader.ILoaderListener loadListener = iterator.next();
          loadListener.onCompleted(fileKey, ext);
        }
      }

      @Override
      public void onError(String fileKey, AVMDLDataLoaderNotifyInfo ext) {
        HLSPlaylistLoader playlistLoader = null;
        synchronized (mLock) {
          if (mPreloaders.containsKey(url)) {
            playlistLoader = mPreloaders.remove(url);
          }
        }

        if (null != playlistLoader) {
          playlistLoader.release();
        }

        for (Iterator<PlaylistLoader.ILoaderListener> iterator = mListeners.iterator(); iterator.hasNext(); ) {
          PlaylistLoader.ILoaderListener loadListener = iterator.next();
          loadListener.onError(fileKey, ext);
        }
      }

      // Start events leave the map untouched; they are only forwarded.
      @Override
      public void onStart(String fileKey, AVMDLDataLoaderNotifyInfo ext) {
        for (Iterator<PlaylistLoader.ILoaderListener> iterator = mListeners.iterator(); iterator.hasNext(); ) {
          PlaylistLoader.ILoaderListener loadListener = iterator.next();
          loadListener.onStart(fileKey, ext);
        }
      }
    });

    playlistLoader.setOnMasterPlaylistListener(new PlaylistLoader.OnMasterPlaylistListener(PlaylistLoader.OnMasterPlaylistListener.Version.v2) {
      @Override
      public List<PlaylistLoader.PreloadUrlInfoV2> onSelectPreloadUrlsV2(MasterPlaylist masterPlaylist) {
        // Reads the field on each call rather than capturing it, so the current manager-wide
        // listener decides.
        return HLSPlaylistLoader.selectPreloadUrlsCb(HLSPreloaderManager.this.mMasterPlaylistListener, masterPlaylist);
      }
    });
    playlistLoader.preload();
  }

  public void removeLoaderListener(PlaylistLoader.ILoaderListener listener) {
    if (null != listener) {
      mListeners.remove(listener);
    }
  }

  public void setOnMasterPlaylistListener(PlaylistLoader.OnMasterPlaylistListener callback) {
    mMasterPlaylistListener = callback;
  }

  private static class PlaylistLoaderMangerInner {
    private static final HLSPreloaderManager sInstance = new HLSPreloaderManager();
  }
}
