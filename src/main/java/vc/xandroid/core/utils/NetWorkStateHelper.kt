/*
 * Reports connectivity changes to a callback as CONNECTED or UNCONNECTED on Android 5.0 (API 21)
 * and later; on older versions both methods do nothing. startListener stores the callback, gets
 * the ConnectivityManager and registers an inner NetworkCallback for a default NetworkRequest, and
 * release unregisters it. The inner callback tracks the networks that have become available and
 * sends UNCONNECTED only when the last one is lost. release must follow startListener, since it
 * reads lateinit fields that only startListener sets.
 */
package vc.xandroid.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.support.annotation.RequiresApi
import vc.xandroid.core.XBaseApp

/**
 * 网络状态监听辅助
 */
class NetWorkStateHelper {

    private lateinit var listener: (Int) -> Unit
    private lateinit var connectivityManager: ConnectivityManager

    private lateinit var networkCallback: NetworkCallback

    // 启动监听 android version >=5 的支持
    // 通过网络连接管理的NetworkRequest 实现
    fun startListener(listener: (Int) -> Unit) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.listener = listener
            networkCallback = NetworkCallbackImpl()
            var request = NetworkRequest.Builder()
                    .build()
            connectivityManager = XBaseApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
    }

    /**
     * 释放监听
     */
    fun release() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * Each onAvailable sends CONNECTED, and onLost sends CONNECTED while any tracked network
     * remains; the other overrides only call super.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private inner class NetworkCallbackImpl : NetworkCallback() {
        /** The networks available now; losing one of several leaves the device connected. */
        private val networks = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            networks.add(network)
            listener.invoke(CONNECTED)
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            networks.remove(network)
            // Example: with two networks available, losing one leaves a network in the set and
            // still sends CONNECTED; losing the second sends UNCONNECTED.
            listener.invoke(if (networks.isEmpty()) UNCONNECTED else CONNECTED)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
        }

    }

    companion object {
        /**
         * Status codes passed to the listener.
         */
        const val CONNECTED = 1
        const val UNCONNECTED = 2
    }
}
