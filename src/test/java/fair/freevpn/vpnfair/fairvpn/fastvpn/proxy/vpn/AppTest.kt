/*
 * Base class for the app tests. Each test starts the app through Host the way a user would, with
 * the language preset. Tests can open real TCP listeners at the config's server addresses, so the
 * ping-based selection finds them. The @Before step clears statics the JVM keeps between tests by
 * reflection, and @After closes the listeners. connect() chains launching, tapping connect,
 * granting VPN consent and starting the service.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.app.Application
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fyber.FairBid
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.BaseActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.HomeActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Server
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayVpnService
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.MainViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket

/** What the tests share: the app started as a user starts it, servers where the config points. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<BaseActivity>
    val activity: BaseActivity get() = controller.get()
    /**
     * The newest HomeActivity fragment in the activity, when more than one is attached.
     */
    val home: HomeActivity get() = activity.supportFragmentManager.fragments.filterIsInstance<HomeActivity>().last()
    val vm: MainViewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]
    private val listeners = ArrayList<ServerSocket>()

    /**
     * Each test is a new start of the app, but the JVM keeps statics: the view model factory keeps
     * the first Application, and the ad SDK stand-in its start.
     */
    @Before
    fun forgetEarlierRuns() {
        // Clearing the cached factory makes the next ViewModelProvider build one for the current
        // Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        FairBid::class.java.getDeclaredField("session").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeServers() = listeners.forEach { it.close() }

    /**
     * Writes the same preferences file and key that MainViewModel reads, so launch skips the
     * first-opening language dialog.
     */
    fun setLang(lang: String) = app.getSharedPreferences("lang-vpnApp", 0).edit().putString("lang", lang).commit()

    /** Starts the app and lets the splash hand over to the home screen. */
    fun launch(lang: String? = "en"): BaseActivity {
        // A null lang leaves the preference unset, so the app treats this as a first opening.
        lang?.let { setLang(it) }
        controller = Host.launch()
        Host.run(1000)
        return activity
    }

    /**
     * Reads the bundled config afresh; index follows the order of its servers array.
     */
    fun server(index: Int): Server = Server.from(JSONObject(
        app.resources.openRawResource(R.raw.config).bufferedReader().readText()
    ).getJSONArray("servers").getJSONObject(index))

    /** A TCP listener where the config's server points. */
    fun listen(index: Int) {
        val server = server(index)
        // Bound to the server's own address with backlog 50, so a ping to it connects; nothing
        // accepts, and the pending queue alone completes the handshake.
        listeners.add(ServerSocket(server.port, 50, InetAddress.getByName(server.address)))
    }

    fun homeView(id: Int): View = home.requireView().findViewById(id)

    fun dialogView(): View = ShadowDialog.getLatestDialog()!!.window!!.decorView

    /** Launches, taps connect, grants the VPN consent and runs the service that the app starts. */
    fun connect(): V2RayVpnService {
        // Opens server 1's port before launch so that its ping can succeed.
        listen(1)
        launch()
        return connectFromHome()
    }

    fun connectFromHome(): V2RayVpnService {
        homeView(R.id.connectBtn).performClick()
        Host.answerVpnConsent(activity, true)
        // Waits for the ping round to store a server before starting the service that reads it.
        Host.until { vm.selectedServer.value != null }
        Host.run(1000)
        return Host.startService()!!
    }
}
