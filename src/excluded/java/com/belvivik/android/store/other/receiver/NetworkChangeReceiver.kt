package com.belvivik.android.store.other.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import common.DeviceInfoHolder

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only Wi-Fi and cellular transports count as connected. Any other transport, or no active
        // network, posts false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)?.let {
                it
            }
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                DeviceInfoHolder.networkConnected().postValue(true)
            } else if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                DeviceInfoHolder.networkConnected().postValue(true)
            } else {
                DeviceInfoHolder.networkConnected().postValue(false)
            }
        } else {
            // Below M the posted value is null when there is no active network.
            DeviceInfoHolder.networkConnected().postValue(connectivityManager.activeNetworkInfo?.isConnected)
        }
    }
}
