/*
 * Handles channel deep links. parseChannelParams copies each query parameter of the intent's URI
 * into a map, saves it through ChannelUtils and tells the listener with the CHANNEL type.
 * addSensorsProperties adds the URL and the result of ChannelUtils.getChannelParams to an
 * analytics JSON object.
 */
package com.torbedor.read.welriria.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.read.welriria.CrashMonitorHolder;
import com.torbedor.read.welriria.util.ChannelUtils;
import com.torbedor.read.welriria.util.SensorsDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道类 DeepLink 处理器
 */
class ChannelDeepLinkHandler extends BaseDeepLinkHandler {

    ChannelDeepLinkHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void addSensorsProperties(JSONObject jsonObject) {
        try {
            // A JSON failure here goes to the crash monitor, and the channel params are still
            // merged below.
            jsonObject.put("$deeplink_url", getDeepLinkUrl());
        } catch (JSONException e) {
            CrashMonitorHolder.reportException(e);
        }
        SensorsDataUtils.mergeProperties(ChannelUtils.getChannelParams(), jsonObject);
    }

    @Override
    public void parseChannelParams(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        Set<String> parameterNames = uri.getQueryParameterNames();
        // When there are no query parameters, nothing is saved and the listener is not called.
        if (parameterNames != null && parameterNames.size() > 0) {
            Map<String, String> params = new HashMap<>();
            for (String key : parameterNames) {
                String value = uri.getQueryParameter(key);
                // A parameter with no value, such as "ch" in ?ch&src=a, is stored as an empty
                // string, so the map never holds null.
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                params.put(key, value);
            }
            ChannelUtils.saveChannelParams(params);
            if (listener != null) {
                listener.onDeepLinkHandled(DeepLinkManager.DeepLinkType.CHANNEL, null, true, 0L);
            }
        }
    }

}
