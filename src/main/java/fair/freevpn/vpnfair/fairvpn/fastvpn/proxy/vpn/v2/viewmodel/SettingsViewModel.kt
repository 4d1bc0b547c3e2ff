/*
 * Copies the app's default SharedPreferences into a multi-process MMKV store named SETTING, one
 * key each time that key changes. Nothing is copied until a caller runs
 * startListenPreferenceChange. After that, each write to a listed key is copied with the type it
 * is stored as. onCleared removes the same listener.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager
import com.tencent.mmkv.MMKV
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.Utils

class SettingsViewModel(application: Application) : AndroidViewModel(application),
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The store opens only on first use, so it stays closed until a listed key changes;
     * multi-process mode lets other processes read the copied values.
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }


    /**
     * Unregisters the same instance that startListenPreferenceChange registered, so no change
     * after clearing reaches a cleared view model.
     */
    override fun onCleared() {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
            .unregisterOnSharedPreferenceChangeListener(this)
        Log.i("fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn", "Settings ViewModel is cleared")
        super.onCleared()
    }

    /**
     * Runs once for each preference write while this listener is registered. Keys not named below
     * are not copied. A null key, as sent when the preferences are cleared, matches no branch, so
     * nothing is copied and night mode is not reapplied.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        Log.d("fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn", "Observe settings changed: $key")
        // Each group reads its key with the getter for its stored type; a key in the wrong group
        // would throw ClassCastException. The fallback applies only if the key was removed:
        // removing pref_sniffing_enabled writes true, other booleans write false.
        when (key) {
            "pref_language",
            "pref_ui_mode_night",
            "pref_socks_port",
            "pref_http_port",
            "pref_local_dns_port",
            "pref_vpn_dns",
            "pref_domestic_dns",
            "pref_remote_dns",
            "pref_fragment_packets",
            "pref_fragment_length",
            "pref_fragment_interval",
            "pref_routing_domain_strategy",
            "pref_v2ray_routing_agent",
            "pref_v2ray_routing_blocked",
            "pref_v2ray_routing_direct",
            "pref_routing_mode",
            "pref_mux_xudp_quic",
            "pref_core_loglevel",
            "pref_delay_test_url",
            "pref_auto_update_interval",
            "pref_mode"
            -> settingsStorage?.encode(key, sharedPreferences.getString(key, ""))

            "pref_local_dns_enabled",
            "pref_confirm_remove",
            "pref_start_scan_immediate",
            "pref_per_app_proxy",
            "pref_bypass_apps",
            "pref_fake_dns_enabled",
            "pref_prefer_ipv6",
            "pref_allow_insecure",
            "pref_mux_enabled",
            "pref_fragment_enabled",
            "pref_auto_update_subscription",
            "pref_speed_enabled",
            "pref_route_only_enabled",
            "pref_proxy_sharing_enabled",
            -> settingsStorage?.encode(key, sharedPreferences.getBoolean(key, false))

            "pref_sniffing_enabled"
            -> settingsStorage?.encode(key, sharedPreferences.getBoolean(key, true))

            "pref_mux_concurency",
            "pref_mux_xudp_concurency"
            -> settingsStorage?.encode(key, sharedPreferences.getString(key, "8"))
        }

        // A second pass, run after the copy, for side effects; only pref_ui_mode_night has one.
        when (key) {
            "pref_ui_mode_night" ->
                Utils.setNightMode(getApplication())
        }
    }

    /**
     * Must be called before any value is copied.
     */
    fun startListenPreferenceChange() {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
            .registerOnSharedPreferenceChangeListener(this)
    }
}
