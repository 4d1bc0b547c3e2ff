package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.Intent
import android.net.Uri
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api.Data

class TermsLinkOpener(private val home: HomeActivity) : () -> Unit by {
    /**
     * This throws if config holds something other than Data.Ad, or if the config or its termsLink
     * is null.
     */
    val termsLink = (home.mainViewModel.config.value as Data.Ad?)?.termsLink!!
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(termsLink))
    home.sendIntent(intent)
}
