/*
 * Defines the small broadcast protocol between the UI and the VPN service. Each message is an Int
 * in KEY_MSG. Messages 1 and 2 (query, stop) go to ACTION_SERVICE, and 11 to 14 (state reports) go
 * to ACTION_UI. send() restricts delivery to this package, and selectedServer() reads the server
 * that the view model stored.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Server
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.MmkvManager
import org.json.JSONObject

/**
 * Starts the app's VpnService, and carries the messages between it and the UI: broadcasts
 * within the app, ACTION_SERVICE to the service and ACTION_UI back, the message in KEY_MSG.
 */
object V2RayServiceManager {
    const val ACTION_SERVICE = "fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.action.service"
    const val ACTION_UI = "fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.action.ui"
    const val KEY_MSG = "msg"
    const val MSG_QUERY = 1
    const val MSG_STOP = 2
    const val MSG_STATE_RUNNING = 11
    const val MSG_STATE_START_SUCCESS = 12
    const val MSG_STATE_START_FAILURE = 13
    const val MSG_STATE_STOP_SUCCESS = 14

    /** Starts the VPN service for the selected server ("SELECTED_SERVER"), which the service reads. */
    fun startV2Ray(context: Context) {
        context.startService(Intent(context, V2RayVpnService::class.java))
    }

    /**
     * Null when storage is unavailable or the stored value is empty; a non-empty value that isn't
     * valid server JSON throws JSONException.
     */
    fun selectedServer(): Server? = MmkvManager.mainStorage?.decodeString("SELECTED_SERVER")
        ?.takeIf { it.isNotEmpty() }?.let { Server.from(JSONObject(it)) }

    fun send(context: Context, action: String, msg: Int) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(KEY_MSG, msg))
    }

    fun register(context: Context, receiver: BroadcastReceiver, action: String) {
        // From API 33, a receiver registered at runtime must state whether it is exported; older
        // versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        else
            context.registerReceiver(receiver, IntentFilter(action))
    }
}
