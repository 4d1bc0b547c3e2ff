/*
 * Sets up process-wide state when the application starts: a silent, low-importance notification
 * channel on Android 8.0 and later, vector drawable support for AppCompat, and MMKV storage. The
 * system notification manager is cached in a companion field once the channel is created. The
 * random delay is fixed once per process, when the companion object loads, so every reader sees
 * the same value.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate

import com.tencent.mmkv.MMKV

import android.app.Application

import java.util.Random

class App : Application() {


    private val tag = "AppOpenAdManager"

    override fun onCreate() {
        super.onCreate()

        createNotificationChannel()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // MMKV has to be initialized before any instance is opened, such as the multi-process
        // store used by Alarm.
        MMKV.initialize(this)  // Initialize MMKV for key-value storage
    }

    private fun createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    APP_PACKAGE,  // Channel ID
                    APP_PACKAGE.replace(".", ""),  // Channel name (no dots)
                    NotificationManager.IMPORTANCE_LOW  // Low importance channel
                )
                // Passing null for both sound and attributes makes the channel silent.
                channel.setSound(null, null)
                notificationManager = getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            return
        }
    }

    companion object {
        private var notificationManager: NotificationManager? = null
        @JvmField
        val randomDelay: Int = Random().nextInt(601) + 200  // Random value between 200 and 800
        private const val APP_PACKAGE = "fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn"
    }


}
