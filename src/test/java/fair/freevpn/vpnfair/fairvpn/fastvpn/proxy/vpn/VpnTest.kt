/*
 * Checks the connect and disconnect flow from the home screen: which server is chosen, the answer
 * to VPN consent, the running service, the stop alarm, the checking and disconnecting dialogs, and
 * what a reopened app or a fired alarm shows. Tests move time forward with Host.run and Host.until
 * and read state from the shared view model vm and from the home screen's status label. Each
 * assertion therefore depends on how much of the main-thread work posted by the step before has
 * already run.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Notification
import android.widget.ImageView
import android.widget.TextView
import app.ui2.ResultFragment
import com.fyber.FairBid
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.BaseActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.AdService
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.PreServerState
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.VPNState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission

class VpnTest : AppTest() {
    /**
     * Read again on every use, so it reflects alarms set or cancelled since the last read.
     */
    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun status() = (homeView(R.id.status_text) as TextView).text.toString()

    @Test
    fun connectSelectsTheServerThatAnswersStartsTheServiceAndOpensTheResult() {
        connect()
        assertEquals(VPNState.CONNECTED, vm.vpnState.value)
        assertEquals(server(1).label, vm.selectedServer.value!!.label)
        // The ping must be set and be at least 0.
        assertTrue(vm.selectedServer.value!!.ping!! >= 0)
        assertEquals(server(1).label, (homeView(R.id.countryName) as TextView).text.toString())
        // The flag image can be set after the first idle, so it is polled.
        Host.until { (homeView(R.id.countryImage) as ImageView).drawable != null }
        assertEquals("Stop", status())
        // Expects the alarm two hours ahead: 2 × 3 600 000 ms = 7 200 000 ms, within 60 000 ms to
        // allow for the time that has passed since it was set.
        val untilAlarm = alarms.single().triggerAtTime - System.currentTimeMillis()
        assertEquals(2 * 3600_000.0, untilAlarm.toDouble(), 60_000.0)
        assertTrue(Host.texts(dialogView()).contains("Checking the connection…"))
        assertEquals("demo-app-id", FairBid.appId)
        Host.run(6000)
        // After 6000 ms of app time, the result screen has replaced home.
        assertTrue(activity.currentFragment is ResultFragment)
    }

    @Test
    fun aConfigWithNoAfterConnectWaitOpensTheResultAfterOneTick() {
        listen(1)
        launch()
        // With afterConnectWait set to 0, the result screen must appear within 1500 ms instead of
        // the 6000 ms the other tests allow.
        vm.config.value = vm.config.value!!.copy(afterConnectWait = 0)
        connectFromHome()
        Host.run(1500)
        assertTrue(activity.currentFragment is ResultFragment)
    }

    @Test
    fun refusedConsentStopsAndShowsStart() {
        launch()
        homeView(R.id.connectBtn).performClick()
        // A refusal leaves the prepare result unchanged, so consent is not given.
        Host.answerVpnConsent(activity, false)
        assertEquals(VPNState.NOT_CONNECTED, vm.vpnState.value)
        assertEquals("Start", status())
    }

    @Test
    fun noServerAnsweringStartsNoService() {
        launch()
        homeView(R.id.connectBtn).performClick()
        Host.answerVpnConsent(activity, true)
        // Waits in real time until the server search ends in FAILED, then lets 1000 ms of app time
        // run what follows it.
        Host.until { vm.preServerState.value == PreServerState.FAILED }
        Host.run(1000)
        // null means the app started no service intent at all.
        assertNull(Host.startService())
        assertEquals(VPNState.NOT_CONNECTED, vm.vpnState.value)
        assertEquals("Start", status())
    }

    private fun disconnectFromHome() {
        // Lets the result screen open, then goes back home and taps connect and Disconnect without
        // idling, so the caller sees the state right after the tap, before posted work runs.
        Host.run(6000)
        activity.onBackPressed()
        Host.run(0)
        homeView(R.id.connectBtn).performClick()
        Host.click(dialogView(), "Disconnect", idle = false)
    }

    @Test
    fun disconnectShowsTheDisconnectingDialogUntilTheAdHasShownThenStops() {
        connect()
        disconnectFromHome()
        val disconnecting = ShadowDialog.getLatestDialog()
        assertTrue(disconnecting.isShowing)
        assertTrue(Host.texts(disconnecting.window!!.decorView).contains("Disconnecting…"))
        // The stop alarm must already be cancelled right after the tap, before any idling.
        assertTrue(alarms.isEmpty())
        // Lets the posted work after the tap run; after that, the dialog must be gone and the
        // service stopped.
        Host.run(1000)
        assertFalse(disconnecting.isShowing)
        assertEquals(false, vm.isRunning.value)
        assertEquals(VPNState.NOT_CONNECTED, vm.vpnState.value)
        assertEquals("Start", status())
    }

    @Test
    fun disconnectWithoutTheBeforeDisconnectAdStopsAtOnce() {
        connect()
        val config = vm.versionConfig.value!!
        val dt = config.adService!!.digitalTurbine!!
        // Rebuilds the config with only the BeforeDisconnect interstitial switched off and keeps
        // every other placement as it was.
        vm.versionConfig.value = config.copy(adService = AdService(dt.copy(inter = dt.inter!!.map {
            if (it.name == "BeforeDisconnect") it.copy(switch = false) else it
        })))
        disconnectFromHome()
        // Here run(0) is enough, unlike the 1000 ms that the path with the ad needs.
        Host.run(0)
        assertEquals(false, vm.isRunning.value)
        assertEquals("Start", status())
    }

    @Test
    fun reopenedWhileTheServiceRunsShowsConnectedBeforeWithoutANewAlarm() {
        connect()
        Host.run(6000)
        assertEquals(1, alarms.size)
        // Destroys the first activity while the service keeps running, then launches again; the
        // relaunch must show the earlier connection and must not schedule a new alarm.
        controller.pause().stop().destroy()
        launch()
        assertEquals(VPNState.CONNECTED_BEFORE, vm.vpnState.value)
        assertEquals("Stop", status())
        assertTrue(alarms.isEmpty())
        Host.run(1500)
        assertTrue(activity.currentFragment is ResultFragment)
    }

    @Test
    fun theAlarmStopsTheServiceAndNotifiesInTheSavedLanguage() {
        connect()
        // The language is saved after connecting, and the alarm's PendingIntent is sent directly
        // instead of waiting two hours of app time.
        setLang("fa")
        alarms.single().operation!!.send()
        Host.run(0)
        assertEquals(false, vm.isRunning.value)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The title and text are expected in Persian, the saved "fa" language.
        assertEquals("وی‌پی‌ان قطع شد", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT)!!.startsWith("فیر وی‌پی‌ان به طور خودکار"))
        // savedIntents holds what the PendingIntent starts; the last one must open BaseActivity.
        val opens = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(BaseActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun backWhileConnectingAsksAndExitStopsTheVpnAndEndsTheApp() {
        listen(1)
        launch()
        homeView(R.id.connectBtn).performClick()
        Host.answerVpnConsent(activity, true)
        // Waits until a server is chosen, so connecting is under way when back is pressed.
        Host.until { vm.selectedServer.value != null }
        activity.onBackPressed()
        // "Wait more" closes the question and leaves connecting running.
        Host.click(dialogView(), "Wait more")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        activity.onBackPressed()
        val exits = ArrayList<Int>()
        // While this manager is installed, exit throws after recording its status, so the test JVM
        // keeps running. Both checkPermission overrides allow everything, so installing the
        // manager and the app's other work are not blocked.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit")
            }
        })
        // The exception leaves Host.click, so it is caught here. The finally block removes the
        // manager so that later tests run without it.
        try {
            Host.click(dialogView(), "Exit")
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        // Exactly one exit call, with status 0.
        assertEquals(listOf(0), exits)
        assertTrue(activity.isFinishing)
        assertEquals(VPNState.NOT_CONNECTED, vm.vpnState.value)
    }
}
