package com.torbedor.read.welriria.smrefresh.constant;

/**
 * Where a PvSmartRefreshLayout stands: idle, pulled, running, or just finished a refresh or a
 * load more.
 */
public enum PvRefreshState {
    PvNone, PullDownToRefresh, Refreshing, RefreshFinish, PullUpToLoad, Loading, LoadFinish
}
