/*
 * Contract for every deep link handler: URL access, listener registration, analytics properties
 * and channel parameter parsing from an intent.
 */
package com.torbedor.read.welriria.deeplink;

import android.content.Intent;

import org.json.JSONObject;

public interface DeepLinkHandler {

    String getDeepLinkUrl();

    void setListener(DeepLinkManager.DeepLinkListener listener);

    void addSensorsProperties(JSONObject jsonObject);

    void parseChannelParams(Intent intent);
}
