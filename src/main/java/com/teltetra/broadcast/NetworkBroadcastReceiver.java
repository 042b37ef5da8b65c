/*
 * Maps the connection type from NetWorkUtils.getConnectedType to one of five action strings and
 * stores it in the static NETWORK_STATE. On each received broadcast it also sends that action as a
 * new broadcast, so other receivers can react. initNetStatus does the same mapping without
 * broadcasting, so the state can be filled in before any broadcast arrives. Values 1, 2, 3, 4 and
 * -1 select 2G, 3G, WIFI, 4G and no network, and any other value leaves the state empty.
 * ExchangeBase reads NETWORK_STATE to refuse requests while it equals ACTION_NO_NETWORK.
 */
package com.teltetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.utils.LogUtil;

/**
 * 网络监听 （广播）
 */

public class  NetworkBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkBroadcastReceiver";
    /**
     * These action strings serve both as the values kept in NETWORK_STATE and as the intent
     * actions that onReceive sends.
     */
    public static final String ACTION_2G_NETWORK = "ACTION_2G_NETWORK";
    public static final String ACTION_3G_NETWORK = "ACTION_3G_NETWORK";
    public static final String ACTION_WIFI_NETWORK = "ACTION_WIFI_NETWORK";
    public static final String ACTION_4G_NETWORK = "ACTION_4G_NETWORK";
    public static final String ACTION_NO_NETWORK = "ACTION_NO_NETWORK";
    /**
     * Shared across the process and empty until initNetStatus or onReceive runs; ExchangeBase only
     * blocks on ACTION_NO_NETWORK, so an empty state lets requests through.
     */
    public static String NETWORK_STATE = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        int connectedType = NetWorkUtils.getConnectedType(context);
        if (connectedType == 1) {
            LogUtil.d(TAG, "当前网络为2G");
            NETWORK_STATE = ACTION_2G_NETWORK;
            context.sendBroadcast(new Intent(ACTION_2G_NETWORK));
        } else if (connectedType == 2) {
            LogUtil.d(TAG, "当前网络为3G");
            NETWORK_STATE = ACTION_3G_NETWORK;
            context.sendBroadcast(new Intent(ACTION_3G_NETWORK));
        } else if (connectedType == 3) {
            LogUtil.d(TAG, "当前网络为WIFI");
            NETWORK_STATE = ACTION_WIFI_NETWORK;
            context.sendBroadcast(new Intent(ACTION_WIFI_NETWORK));
        } else if (connectedType == 4) {
            LogUtil.d(TAG, "当前网络为4G");
            NETWORK_STATE = ACTION_4G_NETWORK;
            context.sendBroadcast(new Intent(ACTION_4G_NETWORK));
        } else if (connectedType == -1) {
            LogUtil.d(TAG, "当前网络已中断");
            NETWORK_STATE = ACTION_NO_NETWORK;
            context.sendBroadcast(new Intent(ACTION_NO_NETWORK));
        } else {
            // For an unmapped type, such as 0, the state is cleared and nothing is broadcast, so
            // listeners of the five actions are not told.
            NETWORK_STATE = "";
            LogUtil.d(TAG, "未知网络状态");
        }
    }

    /**
     * 初始化网络状态
     *
     * @param context
     */
    public static void initNetStatus(Context context) {
        // Same mapping as onReceive, so both paths leave NETWORK_STATE with the same value for the
        // same connection type.
        int connectedType = NetWorkUtils.getConnectedType(context);
        if (connectedType == 1) {
            NETWORK_STATE = ACTION_2G_NETWORK;
        } else if (connectedType == 2) {
            NETWORK_STATE = ACTION_3G_NETWORK;
        } else if (connectedType == 3) {
            NETWORK_STATE = ACTION_WIFI_NETWORK;
        } else if (connectedType == 4) {
            NETWORK_STATE = ACTION_4G_NETWORK;
        } else if (connectedType == -1) {
            NETWORK_STATE = ACTION_NO_NETWORK;
        } else {
            NETWORK_STATE = "";
        }
    }

}
