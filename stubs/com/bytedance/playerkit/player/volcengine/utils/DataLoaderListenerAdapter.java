// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.utils.DataLoaderListenerAdapter (not
// served here): the engine's data-loader notices; nothing loads media here, so none are sent.
package com.bytedance.playerkit.player.volcengine.utils;

public class DataLoaderListenerAdapter {
    public void onNotify(int what, long code, long parameter, String info) { }
}
