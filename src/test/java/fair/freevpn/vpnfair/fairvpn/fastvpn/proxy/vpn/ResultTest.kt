package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.ui2.ResultFragment
import com.fyber.fairbid.ads.Rewarded
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ResultTest : AppTest() {
    /**
     * The cast fails when the current fragment is not the result screen, so every helper built on
     * it also checks that.
     */
    private val result get() = activity.currentFragment as ResultFragment
    private fun view(id: Int): View = result.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Takes the next started activity off the queue, so each call sees the following one, or null.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun openResult() {
        connect()
        // Lets 6000 ms of app time pass, which is enough for the result screen to replace home
        // after connecting.
        Host.run(6000)
        // Drops the activities started while connecting, so that started() later reports only what
        // the test's own taps start.
        shadowOf(app).clearNextStartedActivities()
    }

    @Test
    fun showsTheSelectedServersAddressLatencyAndLocation() {
        openResult()
        // Polls, within Host.until's 10 s limit, until the address field shows the selected
        // server's address.
        Host.until { text(R.id.ip) == server(1).address }
        assertEquals(vm.selectedServer.value!!.ping.toString(), text(R.id.latency))
        assertEquals(server(1).label, text(R.id.location))
    }

    @Test
    fun likeAndDislikeChooseWhatShareOpens() {
        openResult()
        view(R.id.shareBtn).performClick()
        // Before like or dislike is chosen, sharing starts nothing.
        assertNull(started())
        view(R.id.likeBtn).performClick()
        Host.run(500)
        assertEquals(View.VISIBLE, view(R.id.likeView).visibility)
        view(R.id.shareBtn).performClick()
        // After a like, sharing opens the store listing; after a dislike, it opens a chooser whose
        // offered intent is a mailto with the subject REVIEW.
        assertTrue(started()!!.data.toString().startsWith("https://play.google.com/store/apps/details"))
        view(R.id.dislikeBtn).performClick()
        Host.run(500)
        assertEquals(View.VISIBLE, view(R.id.dislikeView).visibility)
        view(R.id.shareBtn).performClick()
        assertTrue(Host.offered(started()!!).data.toString().startsWith("mailto:?subject=REVIEW"))
    }

    @Test
    fun theBackButtonAndTheBackKeyReturnHome() {
        openResult()
        view(R.id.backBtn).performClick()
        Host.run(500)
        assertTrue(activity.currentFragment is HomeActivity)
        // goToResult reopens the result screen, so the back key can be checked the same way as the
        // back button.
        home.goToResult()
        Host.run(500)
        activity.onBackPressed()
        Host.run(500)
        assertTrue(activity.currentFragment is HomeActivity)
    }

    private fun watchAd() {
        view(R.id.speed_btn).performClick()
        Host.click(dialogView(), "Watch ad")
        Host.run(3000)
    }

    @Test
    fun aWatchedRewardedAdEarnsTheSpeedBonus() {
        openResult()
        assertEquals(View.VISIBLE, view(R.id.speed_btn).visibility)
        watchAd()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(Host.texts(dialogView()).contains("Speed bonus earned"))
    }

    @Test
    fun aRewardedAdNobodyAskedForIsNotShown() {
        openResult()
        // A rewarded ad that loads without a tap on the speed button must not be shown, so the
        // button stays visible.
        activity.loadRewarded()
        Host.run(500)
        assertEquals(View.VISIBLE, view(R.id.speed_btn).visibility)
    }

    @Test
    fun aSkippedRewardedAdEarnsNothing() {
        openResult()
        Rewarded.rewardOnCompletion = false
        try {
            watchAd()
        } finally {
            Rewarded.rewardOnCompletion = true
        }
        assertEquals("No reward earned", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noRewardedAdShowsTheFailDialog() {
        listen(1)
        launch()
        // The version config's switch is turned off before connecting; after that, watching an ad
        // is expected to find none.
        vm.versionConfig.value = vm.versionConfig.value!!.copy(switch = false)
        connectFromHome()
        Host.run(6000)
        watchAd()
        assertTrue(Host.texts(dialogView()).contains("No ad available"))
    }
}
