package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel
