package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.Intent
import android.net.Uri

class PrivacyLinkOpener(private val home: HomeActivity) : () -> Unit by {
    /**
     * This throws if the config or its privacyLink is null.
     */
    val privacyLink = home.mainViewModel.config.value?.privacyLink!!
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyLink))
    home.sendIntent(intent)
}
