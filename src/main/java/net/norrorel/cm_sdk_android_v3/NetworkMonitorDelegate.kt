/*
 * NetworkMonitor passes false when the network is lost and true when one becomes available.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

@Keep
interface NetworkMonitorDelegate {
    fun networkStatusDidChange(isConnected: Boolean)
}
