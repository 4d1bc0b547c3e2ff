package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import kc.a_2

/**
 * Both methods do nothing.
 */
class NoOpListener : a_2 {
    override fun a() {}

    override fun b() {}
}
