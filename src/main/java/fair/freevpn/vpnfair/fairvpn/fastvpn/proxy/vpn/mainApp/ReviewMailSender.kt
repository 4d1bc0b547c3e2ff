/*
 * Builds a mailto intent with subject REVIEW, the given text URL-encoded as the body and a
 * recipient from StringDecoder. It then sends the intent through a chooser via the home activity.
 * Calling the object as a function does the same as sendReviewMail.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import util.StringDecoder

class ReviewMailSender(private val home: HomeActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        sendReviewMail(text)
    }

    fun sendReviewMail(text: String) {
        val intent = Intent(Intent.ACTION_VIEW)

        // the recipient address is kept encoded and decoded at runtime
        intent.data = Uri.parse("mailto:?subject=REVIEW&body=${Uri.encode(text)}&to=${StringDecoder.decode("6E@:=6D56=6BF:A6o8>2:=]4@>")}")
        // An ActivityNotFoundException is caught, and the call then returns without effect.
        try {
            home.sendIntent(
                Intent.createChooser(
                    intent,
                    "Send mail..."
                )
            )
        } catch (e: ActivityNotFoundException) {
        }
    }
}
