/*
 * Small helpers: stopping the VPN service by broadcast and applying the stored night-mode
 * preference.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.tencent.mmkv.MMKV
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayServiceManager

object Utils {
    /**
     * A second MMKV store, separate from MmkvManager's MAIN, opened on first use.
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    /** Asks the app's VpnService to stop; it reports the stop back by broadcast. */
    fun stopVService(context: Context) {
        V2RayServiceManager.send(context, V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_STOP)
    }

    /** Applies "pref_ui_mode_night" of the SETTING store: "1" light, "2" dark, else the system's. */
    fun setNightMode(context: Context) {
        AppCompatDelegate.setDefaultNightMode(
            when (settingsStorage.decodeString("pref_ui_mode_night", "0")) {
                "1" -> AppCompatDelegate.MODE_NIGHT_NO
                "2" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
