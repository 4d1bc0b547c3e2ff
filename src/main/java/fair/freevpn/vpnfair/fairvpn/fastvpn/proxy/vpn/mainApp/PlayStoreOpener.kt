/*
 * Opens the app's Play Store details page through the home activity; any exception from sending
 * the intent is caught and ignored.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.Intent
import android.net.Uri

class PlayStoreOpener(home: HomeActivity) : () -> Unit by {
    try {
        home.sendIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn")))
    } catch (e: Exception) {
    }
}
