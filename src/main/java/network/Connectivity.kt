/*
 * Reports whether the active network is connected; no active network reads as false.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
fun Context.isConnected(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
