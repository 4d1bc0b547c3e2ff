/*
 * Runs the tunnel for the stored server. Each start command tears down any earlier core and
 * tunnel, builds a new interface routing all IPv4 traffic, and hands its file descriptor to
 * VpnCore. Every outcome is broadcast to ACTION_UI, and both a failed start and a stop end the
 * service. The receiver registered in onCreate answers queries and stop requests until onDestroy.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import core.VpnCore
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayServiceManager.MSG_QUERY
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayServiceManager.MSG_STOP
import logging.Logger

/**
 * The app's VpnService: sets up the tunnel for the selected server, runs the VPN core on it and
 * reports its state to the UI (V2RayServiceManager).
 */
class V2RayVpnService : VpnService() {
    private val core = VpnCore()
    private var tun: ParcelFileDescriptor? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra(V2RayServiceManager.KEY_MSG, 0)) {
                // Stays silent when not running, so the UI keeps its initial NOT_CONNECTED state.
                MSG_QUERY -> if (core.isRunning) report(V2RayServiceManager.MSG_STATE_RUNNING)
                MSG_STOP -> stopV2Ray()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.register(this, receiver, V2RayServiceManager.ACTION_SERVICE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A repeated start reaches the same service instance, so the old core and tunnel are
        // stopped first.
        core.stop()
        tun?.close()
        val server = V2RayServiceManager.selectedServer()
        tun = server?.let {
            Builder().setSession(it.label).setMtu(1500)
                .addAddress(TUN_ADDRESS, 30).addRoute("0.0.0.0", 0).establish()
        }
        val fd = tun?.fd
        // Any missing piece (no stored server, no interface, or core refusing) takes the failure
        // branch, which closes a half-built tunnel.
        if (server != null && fd != null && core.start(fd, server.address, server.port)) {
            Logger.log("vpn service running: ${server.label}")
            report(V2RayServiceManager.MSG_STATE_START_SUCCESS)
        } else {
            tun?.close()
            tun = null
            report(V2RayServiceManager.MSG_STATE_START_FAILURE)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun stopV2Ray() {
        core.stop()
        tun?.close()
        tun = null
        report(V2RayServiceManager.MSG_STATE_STOP_SUCCESS)
        stopSelf()
    }

    override fun onRevoke() {
        stopV2Ray()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        core.stop()
        tun?.close()
        super.onDestroy()
    }

    private fun report(msg: Int) = V2RayServiceManager.send(this, V2RayServiceManager.ACTION_UI, msg)

    private companion object {
        // the tunnel's own address inside the device
        const val TUN_ADDRESS = "10.10.14.1"
    }
}
