package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import app.ui2.AdPlacement
import kotlinx.coroutines.delay
import logging.Logger

class DelayedDisconnect(private val seconds: Int, private val home: HomeActivity) {
    suspend operator fun invoke() {
        // The Long multiplication keeps large values from overflowing Int, e.g. 5 seconds gives
        // 5000 ms. Zero or negative values do not wait.
        delay(seconds * 1000L)

        // If no ad is ready, the current dialog is dismissed and the VPN is stopped.
        if (home.isAdReady(AdPlacement.BeforeDisconnect)) {
            home.showAd(AdPlacement.BeforeDisconnect)
        } else {
            home.loadingDialog?.dismiss()
            Logger.log("stopv2ray from on inter failed to show")

            home.stopV2ray()
        }
    }
}
