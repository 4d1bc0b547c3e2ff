/*
 * Enumerates four connection states: connecting, connected, connected before and not connected.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel

enum class VPNState {
    CONNECTING, CONNECTED, CONNECTED_BEFORE, NOT_CONNECTED
}
