/*
 * Checks that, while the app runs, writes to the default shared preferences are copied into the
 * MMKV store with the id SETTING, but only for keys the app knows, and that the night-mode
 * preference sets AppCompat's default night mode.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class SettingsTest : AppTest() {
    @Test
    fun preferenceChangesReachTheSettingStoreAndTheNightModePreferenceApplies() {
        launch()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_socks_port", "10808")
            .putBoolean("pref_sniffing_enabled", false)
            .putString("pref_not_listed", "x")
            .commit()
        // Because the store is opened in multi-process mode under the same id, it reads what the
        // app wrote.
        val setting = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
        assertEquals("10808", setting.decodeString("pref_socks_port"))
        // The default of true is given, so false can only come from the copied preference.
        assertFalse(setting.decodeBool("pref_sniffing_enabled", true))
        // A key outside the copied set is not written to the store.
        assertNull(setting.decodeString("pref_not_listed"))
        try {
            // "2" is the value of MODE_NIGHT_YES.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_ui_mode_night", "2").commit()
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // The default night mode is process-wide, so it is reset for later tests even if the
            // assertion fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
