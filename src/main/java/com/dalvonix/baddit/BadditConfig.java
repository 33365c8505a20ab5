/*
 * Supplies paired host and port arrays, the handshake version, retry limits, the attach channel
 * and a broadcast sink for status changes.
 */
package com.dalvonix.baddit;

import android.content.Intent;

public interface BadditConfig {
    String[] getHosts();
    int[] getPorts();
    String getVersion();
    String getAppName();
    int getConnectInterval();
    int getMaxConnectCount();
    String getAttach_channel();

    void sendBroadcast(Intent intent);

    void sendOrderedBroadcast(Intent intent);
}
