package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.Intent
import android.net.Uri

class TermsLinkOpener(private val home: HomeActivity) : () -> Unit by {
    /**
     * This throws if the config or its termsLink is null.
     */
    val termsLink = home.mainViewModel.config.value?.termsLink!!
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(termsLink))
    home.sendIntent(intent)
}
