/*
 * A broadcast receiver that, when a scheduled one-time alarm fires, stops the VPN service and
 * posts a high-priority alert in the user's chosen language. setOneTimeAlarm schedules a wakeup
 * broadcast back to this class and records the time in multi-process MMKV under "last_alarm".
 * cancelAlarm builds an equivalent PendingIntent so the system can find and cancel that alarm. On
 * receipt, a partial wake lock is held while the language is read, the service is stopped and the
 * notification is built. Strings are resolved through a context configured for that language.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.PowerManager

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.tencent.mmkv.MMKV

import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.Utils

import logging.Logger

import java.util.Locale

class Alarm : BroadcastReceiver() {
    private var language: String? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // A partial wake lock keeps the CPU running until the work below finishes; the 10-minute
        // timeout limits how long it can be held.
        val wl =
            (context!!.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "AppName:tag",
            )
        wl.acquire(10 * 60 * 1000L /*10 minutes*/)
        val sp = context.getSharedPreferences("lang-vpnApp", Context.MODE_PRIVATE)
        // showNotification reads this field with !!, so it must be loaded here before that call.
        language = sp.getString("lang", "")
        Utils.stopVService(context)
        showNotification(context)
        wl.release()
    }

    fun setOneTimeAlarm(context: Context, alarmStartTime: Long) {
        Logger.instance.log("alarm set onetime")
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, Alarm::class.java)
        intent.putExtra(this.alarmAction, true)
        // PendingIntent matching ignores extras, so the intent in cancelAlarm, which has no extra
        // but the same component and request code 0, refers to this alarm.
        val pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        // The time is stored before scheduling, so the store holds the latest requested time even
        // if an earlier alarm is replaced.
        this.mmkv.encode("last_alarm", alarmStartTime)
        am.set(AlarmManager.RTC_WAKEUP, alarmStartTime, pi)
    }

    fun cancelAlarm(context: Context) {
        val intent = Intent(context, Alarm::class.java)
        val pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pi)
    }



    private val alarmAction = "onetime"
    private val notificationId = 712398
    /**
     * Opened lazily, on first use, in multi-process mode so that other processes see "last_alarm"
     * too.
     */
    private val mmkv by lazy { MMKV.mmkvWithID("CACHED", MMKV.MULTI_PROCESS_MODE) }

    private fun showNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The alert body is a format string that takes the app name as its argument, with both
        // strings resolved in the stored language.
        val notifContent = String.format(
            getLocalizedString(
                Locale(language!!),
                R.string.notif_body_alert, context
            ),
            getLocalizedString(
                Locale(language!!),
                R.string.app_name, context
            )
        )

        val notifIntent = Intent(context, BaseActivity::class.java)
        notifIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        notifIntent.action = Intent.ACTION_MAIN

        val soundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        // Adding the parent stack gives the launched activity its declared back stack.
        // FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with the same request code.
        val notifPIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(notifIntent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel name is the localized body text. Recreating a channel with this ID later
            // can update its name, but Android keeps the sound and vibration set the first time.
            val channel = NotificationChannel(
                "DCALERT:fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn",
                notifContent,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableVibration(true)
                setSound(soundUri, audioAttributes)
            }
            notificationManager.createNotificationChannel(channel)
        }

        val builder =
            NotificationCompat.Builder(context, "DCALERT:fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn")
                .setContentTitle(
                    getLocalizedString(
                        Locale(language!!),
                        R.string.notif_title_alert, context
                    )
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(notifContent)
                .setSmallIcon(R.drawable.ic_service_active)
                .setContentIntent(notifPIntent)
                .setShowWhen(true)
                .setAutoCancel(true)

        // A fixed ID makes each new alert replace the previous one instead of stacking.
        notificationManager.notify(this.notificationId, builder.build())
    }

    fun getLocalizedString(
        locale: Locale,
        @StringRes resId: Int,
        context: Context,
    ): String {
        // The configuration is copied, so the locale changes only in the derived context and not
        // in the caller's resources.
        val newConfig = Configuration(context.resources.configuration)
        newConfig.setLocale(locale)
        val localizedContext = context.createConfigurationContext(newConfig)
        return localizedContext.getText(resId).toString()
    }
}
