package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.Intent
import android.net.Uri
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Data

class PrivacyLinkOpener(private val home: HomeActivity) : () -> Unit by {
    /**
     * This throws if config holds something other than Data.Ad, or if the config or its
     * privacyLink is null.
     */
    val privacyLink = (home.mainViewModel.config.value as Data.Ad?)?.privacyLink!!
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyLink))
    home.sendIntent(intent)
}
