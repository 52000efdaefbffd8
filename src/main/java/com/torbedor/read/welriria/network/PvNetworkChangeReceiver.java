/*
 * Watches connectivity broadcasts and turns each one into a WIFI, 4G or not-connected status. Each
 * status is passed to an optional listener and also posted on the "network_changed" bus channel.
 * register and unregister must be paired, and the registered flag makes a repeated call to either
 * of them do nothing.
 */
package com.torbedor.read.welriria.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import bus.LiveDataBus;

public class PvNetworkChangeReceiver extends BroadcastReceiver {
    private Context context;
    private NetworkChangeListener listener;
    /**
     * Set only after a registration or unregistration call has returned without throwing, so a
     * failed call leaves the previous state.
     */
    public AtomicBoolean registered = null;

    public PvNetworkChangeReceiver(NetworkChangeListener listener, Context context) {
        this.context = context;
        this.listener = listener;
        registered = new AtomicBoolean(false);
    }

    public enum PvNetworkStatus {
        CONNECTED_WIFI,
        CONNECTED_4G,
        NOT_CONNECTED
    }

    /**
     * Defaults to CONNECTED_WIFI and keeps that value when the connectivity service is missing or
     * querying it throws.
     */
    public static PvNetworkStatus getNetworkStatus(Context context) {
        PvNetworkStatus status = PvNetworkStatus.CONNECTED_WIFI;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                //获取网络连接信息
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {//判断网络是否可用
                    // Any available network whose type name is not exactly "WIFI" is reported as
                    // CONNECTED_4G, whatever its real type.
                    if (TextUtils.equals(info.getTypeName(), "WIFI"))//判断是否是wifi
                    {
                        status = PvNetworkStatus.CONNECTED_WIFI;
                    } else {
                        //不是wifi
                        status = PvNetworkStatus.CONNECTED_4G;
                    }
                } else {
                    status = PvNetworkStatus.NOT_CONNECTED;
                }
            } catch (Exception e) {

            }
        }
        return status;
    }


    /**
     * Does nothing if the receiver is already registered or no context was given; errors are
     * printed and leave registered false.
     */
    public void register() {
        if (!registered.get()) {
            if (context != null) {
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    if (Build.VERSION.SDK_INT >= 26) {
                        // From API 26 on, the three-argument registerReceiver overload is used and
                        // a flags value is passed with the filter.
                        context.registerReceiver(this, filter, 2);
                    } else {
                        context.registerReceiver(this, filter);
                    }
                    registered.set(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skipped unless registered; the flag is cleared only if unregisterReceiver succeeds.
     */
    public void unregister() {
        if (registered.get() && context != null) {
            try {
                context.unregisterReceiver(this);
                registered.set(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            PvNetworkStatus status = getNetworkStatus(context);
            if (listener != null) {
                listener.onStatusChanged(status);
            }
            LiveDataBus.get().with("network_changed", PvNetworkStatus.class).postValue(status);
        }
    }

    public interface NetworkChangeListener {
        void onStatusChanged(PvNetworkStatus status);
    }
}
