package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.annotation.Keep

@Keep
class NetworkMonitor(private val context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    var delegate: NetworkMonitorDelegate? = null

    // Checks if the device is connected to the network
    val isConnected: Boolean
        get() {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // With no active network the capabilities are null, and the == true check reports
            // false.
            return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }

    // Starts monitoring network changes and notifies the delegate when network status changes
    fun startMonitoring() {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    // Stops monitoring network changes and removes the callback
    fun stopMonitoring() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * The same callback instance is passed to register and unregister, so stopMonitoring must
     * follow startMonitoring or ConnectivityManager throws.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Network is now available, notify the delegate
            delegate?.networkStatusDidChange(true)
        }

        // Fires for each matching network, so false can be reported while another connected
        // network remains.
        override fun onLost(network: Network) {
            // Network is lost, notify the delegate
            delegate?.networkStatusDidChange(false)
        }
    }
}
