/*
 * Advances a linear progress indicator by a fixed amount once a second, then moves on to either an
 * after-connect ad or the result screen. With steps = 2 and amount = 10, the loop runs for 2, 1
 * and 0, so after about three seconds the bar has gained 30. The ad is used only when
 * adAfterConnect is set and an ad is ready.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.os.Build
import app.ui2.AdPlacement
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlinx.coroutines.delay

class ProgressAnimator(
    private val steps: Int,
    private val indicator: LinearProgressIndicator,
    private val amount: Int,
    private val adAfterConnect: Boolean,
    private val home: HomeActivity
) {
    suspend fun animate() {
        // one progress increment per second, steps + 1 times
        for (i in steps downTo 0) {
            delay(1000)

            // The animated setProgress overload exists only from API 24 on; older devices get an
            // unanimated increment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                indicator.setProgress(indicator.getProgress() + amount, true)
            } else {
                indicator.incrementProgressBy(amount)
            }
        }

        // When the ad is shown, goToResult is not called here.
        if (adAfterConnect) {
            if (home.isAdReady(AdPlacement.AfterConnect)) {
                home.showAd(AdPlacement.AfterConnect)
            } else {
                home.goToResult()
            }
        } else {
            home.goToResult()
        }
    }
}
