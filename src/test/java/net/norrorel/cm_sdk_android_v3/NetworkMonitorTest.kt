/*
 * isConnected reads connectivity on demand, without monitoring. startMonitoring registers exactly
 * one callback, whose loss and return of the network reach the delegate as false and true.
 * stopMonitoring unregisters it.
 */
package net.norrorel.cm_sdk_android_v3

import android.net.ConnectivityManager
import com.norrorel.unity.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    @Test
    fun monitorTellsItsDelegateUntilStopped() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        val changes = mutableListOf<Boolean>()
        val monitor = NetworkMonitor(context)
        monitor.delegate = object : NetworkMonitorDelegate {
            override fun networkStatusDidChange(isConnected: Boolean) { changes += isConnected }
        }

        // The monitor reads offline until setOnline grants the INTERNET capability.
        assertEquals(false, monitor.isConnected)
        TestSupport.setOnline(context)
        assertEquals(true, monitor.isConnected)

        monitor.startMonitoring()
        // single() fails unless exactly one callback was registered.
        val callback = connectivity.networkCallbacks.single()
        callback.onLost(manager.activeNetwork!!)
        // The same network object serves both calls; only the kind of callback decides the value
        // passed on.
        callback.onAvailable(manager.activeNetwork!!)
        monitor.stopMonitoring()

        assertEquals(listOf(false, true), changes)
        // Stopping leaves no registered callbacks.
        assertEquals(emptySet<Any>(), connectivity.networkCallbacks)
    }
}
