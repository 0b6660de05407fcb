/*
 * Callback interface that receives a new ConnectionQuality whenever bandwidth changes.
 */
package com.briterex.myapplication;

import com.facebook.network.connectionclass.ConnectionQuality;

public interface ConnectionChangedListener {
    public void onBandwidthStateChange(ConnectionQuality bandwidthState);
}
