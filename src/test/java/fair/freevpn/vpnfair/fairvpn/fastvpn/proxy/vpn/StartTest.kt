/*
 * Checks a launcher start: the home screen is current, the VPN state is NOT_CONNECTED and the
 * status label reads Start.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.widget.TextView
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.HomeActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.VPNState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startsFromTheLauncherAndShowsHomeDisconnected() {
        launch()
        assertTrue(activity.currentFragment is HomeActivity)
        assertEquals(VPNState.NOT_CONNECTED, vm.vpnState.value)
        assertEquals("Start", homeView(R.id.status_text).let { it as TextView }.text.toString())
    }
}
