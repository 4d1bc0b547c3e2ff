/*
 * Spotlight listener whose start and end callbacks both do nothing.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import com.takusemba.spotlight.OnSpotlightListener

class NoOpListener : OnSpotlightListener {
    override fun onStarted() {}

    override fun onEnded() {}
}
