/*
 * Keeps the UI's shared state in LiveData and drives server selection. Init registers a receiver
 * for ACTION_UI and then queries the service, so a VPN that is already running is reported back as
 * CONNECTED_BEFORE. Start, failure and stop reports update isRunning and vpnState the same way.
 * loadConfig() must run before selectNormalServerToConnect(), which pings the loaded servers and
 * writes the fastest to the MAIN store for V2RayVpnService to read. Language, open count and shown
 * dialogs are kept in SharedPreferences and the MAIN store.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.ui2.AdPlacement
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Data
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Placement
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Server
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.VersionConfig
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayServiceManager
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.MmkvManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The app's state: config, servers, the VPN state the service reports (it listens from its start
 * until stopListenBroadcast), and the small things the app remembers.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    val vpnState = MutableLiveData(VPNState.NOT_CONNECTED)
    val killOnClose = MutableLiveData(false)
    val isRunning = MutableLiveData(false)
    val preServerState = MutableLiveData(PreServerState.IDLE)
    val config = MutableLiveData<Data.Ad>()
    val versionConfig = MutableLiveData<VersionConfig>()
    val selectedServer = MutableLiveData<Server>()
    /**
     * Filled only by loadConfig; until then it is empty and server selection finds nothing.
     */
    private val servers = ArrayList<Server>()
    /**
     * Guards stopListenBroadcast so the receiver is unregistered at most once, since unregistering
     * an unknown receiver throws.
     */
    private var listening = false

    private val langStorage
        get() = getApplication<Application>().getSharedPreferences("lang-vpnApp", Context.MODE_PRIVATE)

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra(V2RayServiceManager.KEY_MSG, 0)) {
                V2RayServiceManager.MSG_STATE_RUNNING -> {
                    // A service already running at query time may serve a server this view model
                    // has not chosen, so the stored one is shown.
                    V2RayServiceManager.selectedServer()?.let { selectedServer.value = it }
                    isRunning.value = true
                    vpnState.value = VPNState.CONNECTED_BEFORE
                }
                V2RayServiceManager.MSG_STATE_START_SUCCESS -> {
                    isRunning.value = true
                    vpnState.value = VPNState.CONNECTED
                }
                V2RayServiceManager.MSG_STATE_START_FAILURE, V2RayServiceManager.MSG_STATE_STOP_SUCCESS -> {
                    isRunning.value = false
                    vpnState.value = VPNState.NOT_CONNECTED
                }
            }
        }
    }

    init {
        // The service, when it already runs, answers the query with MSG_STATE_RUNNING.
        V2RayServiceManager.register(application, stateReceiver, V2RayServiceManager.ACTION_UI)
        // Registering before sending the query keeps a fast answer from arriving with no receiver
        // in place.
        listening = true
        V2RayServiceManager.send(application, V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_QUERY)
    }

    fun stopListenBroadcast() {
        if (!listening) return
        listening = false
        getApplication<Application>().unregisterReceiver(stateReceiver)
    }

    override fun onCleared() {
        stopListenBroadcast()
        super.onCleared()
    }

    /** Reads the config shipped with the app (res/raw/config.json). */
    fun loadConfig() {
        // Runs on the calling thread and throws on a missing ad, version or servers key; the
        // server list is replaced, not appended to.
        val text = getApplication<Application>().resources.openRawResource(R.raw.config)
            .bufferedReader().use { it.readText() }
        val json = JSONObject(text)
        config.value = Data.Ad.from(json.getJSONObject("ad"))
        versionConfig.value = VersionConfig.from(json.getJSONObject("version"))
        val list = json.getJSONArray("servers")
        servers.clear()
        for (i in 0 until list.length()) servers.add(Server.from(list.getJSONObject(i)))
    }

    /** Rewarded comes from the rewarded list, the others from the interstitial list. */
    fun getAdPlacement(adPlacement: AdPlacement): Placement? {
        val dt = versionConfig.value?.adService?.digitalTurbine
        // Matches by enum name, so AdPlacement.Rewarded finds the rewarded entry named "Rewarded".
        // The result is null if the config, the list or a matching name is missing.
        val list = if (adPlacement == AdPlacement.Rewarded) dt?.rewarded else dt?.inter
        return list?.firstOrNull { it.name == adPlacement.name }
    }

    fun getConfigNameForButton(server: Server): String = server.label

    /**
     * Measures each server's TCP connect time and selects the fastest one that answers; with none,
     * nothing is selected and the state goes back to NOT_CONNECTED.
     */
    suspend fun selectNormalServerToConnect() {
        // Must be called on the main thread, because setting value from any other thread throws.
        vpnState.value = VPNState.CONNECTING
        preServerState.value = PreServerState.FINDING
        val measured = withContext(Dispatchers.IO) {
            // Pings every server at once on IO, so the wait is about the slowest connect rather
            // than the sum.
            coroutineScope { servers.map { async { it.copy(ping = tcping(it)) } }.awaitAll() }
        }
        // For example, pings of 120, null and 45 ms pick the 45 ms server; an empty list or all
        // nulls leave fastest null.
        val fastest = measured.filter { it.ping != null }.minByOrNull { it.ping!! }
        if (fastest == null) {
            // Clearing the stored server makes V2RayVpnService's selectedServer() null, so a start
            // attempted now fails.
            MmkvManager.mainStorage?.encode(SELECTED_SERVER, "")
            preServerState.value = PreServerState.FAILED
            vpnState.value = VPNState.NOT_CONNECTED
            return
        }
        // Stored before selectedServer is set, so a service started once the UI sees the new value
        // reads this server.
        MmkvManager.mainStorage?.encode(SELECTED_SERVER, fastest.toJson())
        selectedServer.value = fastest
        preServerState.value = PreServerState.CONNECTED
    }

    private fun tcping(server: Server): Long? = try {
        Socket().use {
            val start = System.nanoTime()
            // The time includes resolving the address, since InetSocketAddress is built after
            // start is taken. A refused or timed-out connect throws IOException and gives null.
            it.connect(InetSocketAddress(server.address, server.port), TCPING_TIMEOUT)
            (System.nanoTime() - start) / 1_000_000
        }
    } catch (e: IOException) {
        null
    }

    /** The IP address of the selected server. */
    suspend fun getIp(): String? = withContext(Dispatchers.IO) {
        try {
            // Resolves on IO. Null when nothing is selected or the name can't be resolved;
            // UnknownHostException is an IOException.
            selectedServer.value?.let { InetAddress.getByName(it.address).hostAddress }
        } catch (e: IOException) {
            null
        }
    }

    /** A placeholder server, so that the VPN can be started only to take the VPN over. */
    fun addFakeServer() {
        MmkvManager.mainStorage?.encode(SELECTED_SERVER, Server("fake", null, "", 0).toJson())
    }

    fun resetPreServerState() {
        preServerState.value = PreServerState.IDLE
    }

    fun setLang(lang: String) {
        // commit() writes synchronously, so the value is saved when this returns.
        langStorage.edit().putString("lang", lang).commit()
    }

    /**
     * A missing value and an empty one both count as unset.
     */
    fun isLangSet(): Boolean = !langStorage.getString("lang", "").isNullOrEmpty()

    fun incrementOpenApp() {
        // Counts from 0, so the first call stores 1.
        MmkvManager.mainStorage?.encode(OPEN_APP, getOpenAppCount() + 1)
    }

    fun getOpenAppCount(): Int = MmkvManager.mainStorage?.decodeInt(OPEN_APP, 0) ?: 0

    /** True on the third opening of the app, and only once. */
    fun isShowReview(): Boolean {
        val storage = MmkvManager.mainStorage ?: return false
        // With count 3 and no flag, this returns true and sets the flag. A second check at count
        // 3, and every other count, give false. Without storage it is always false.
        if (getOpenAppCount() != 3 || storage.decodeBool(REVIEW_SHOWN, false)) return false
        storage.encode(REVIEW_SHOWN, true)
        return true
    }

    fun setDialogShow(key: String) {
        // Marks the caller's key true in the MAIN store.
        MmkvManager.mainStorage?.encode(key, true)
    }

    private companion object {
        const val SELECTED_SERVER = "SELECTED_SERVER"
        const val OPEN_APP = "open_app_count"
        const val REVIEW_SHOWN = "review_shown"
        /**
         * Connect timeout in milliseconds for each ping.
         */
        const val TCPING_TIMEOUT = 3000
    }
}
