/*
 * Waits one second in the caller's coroutine, then calls home.goToResult().
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import kotlinx.coroutines.delay

class DelayedRefresh(private val home: HomeActivity) {
    suspend operator fun invoke() {
        delay(1000)
        home.goToResult()
    }
}
