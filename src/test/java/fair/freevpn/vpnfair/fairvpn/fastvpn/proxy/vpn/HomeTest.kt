/*
 * Drives the home screen through user actions and checks what the app hands to other apps or
 * stores. Drawer picks go through NavigationView's menu. Outgoing intents are read from the shadow
 * application in start order and passed through Host.offered. Dialogs are found as the latest
 * ShadowDialog or as the FeedbackDialog child of the home fragment. Texts and clicks work by
 * visible text through Host.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.feedback.FeedbackDialog
import com.google.android.material.navigation.NavigationView
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.BaseActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {
    /**
     * The store page address that the high rating and the share text are expected to use.
     */
    private val store = "https://play.google.com/store/apps/details?id=fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn"
    private val drawer get() = home.requireView() as DrawerLayout

    private fun pick(item: Int) {
        (homeView(R.id.nav_view) as NavigationView).menu.performIdentifierAction(item, 0)
        Host.run(0)
    }

    /** Lets the drawer slide: it moves frame by frame as it is drawn. */
    private fun settle() = repeat(3) {
        Host.run(500)
        drawer.computeScroll()
    }

    private fun opened(): Intent = Host.offered(shadowOf(app).nextStartedActivity)
    private fun text(id: Int) = (homeView(id) as TextView).text.toString()
    private fun tourText() = activity.window.decorView.findViewById<TextView>(R.id.custom_text)?.text?.toString()
    /**
     * singleOrNull gives null both when no FeedbackDialog is attached and when more than one is.
     */
    private fun feedback() = home.childFragmentManager.fragments.filterIsInstance<FeedbackDialog>().singleOrNull()

    @Test
    fun theMenuButtonOpensTheDrawerAndAPickClosesIt() {
        launch()
        homeView(R.id.menuBtn).performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        pick(R.id.support)
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun helpShowsTheTutorialTargetByTargetAndConnectFinishesIt() {
        launch()
        pick(R.id.help)
        // The tour moves on with Next buttons; tapping connect mid-tour ends it and leaves no
        // custom_text view.
        assertEquals("Tap here to connect to the fastest server.", tourText())
        Host.click(activity.window.decorView, "Next")
        assertEquals("The server you are connected to shows here.", tourText())
        Host.click(activity.window.decorView, "Next")
        assertEquals("Open the menu for help, language and more.", tourText())
        homeView(R.id.connectBtn).performClick()
        assertNull(tourText())
    }

    @Test
    fun telegramOpensTheChannelLinkAsTheCodeHoldsIt() {
        launch()
        pick(R.id.telegram_channel)
        // peek leaves the intent in place, so the following opened() still reads the same chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).peekNextStartedActivity().action)
        assertEquals("9EEADi^^E]>6^72:CGA?2AA", opened().data.toString())
    }

    private fun rate(stars: Float): View {
        launch()
        pick(R.id.rate)
        val root = feedback()!!.dialog!!.window!!.decorView
        (Host.find(root) { it is RatingBar } as RatingBar).rating = stars
        Host.click(root, "Send")
        return root
    }

    @Test
    fun aHighRatingOpensTheStorePage() {
        rate(5f)
        assertEquals(store, opened().data.toString())
        // Both the rate and mail branches dismiss, so no FeedbackDialog remains.
        assertNull(feedback())
    }

    @Test
    fun aLowRatingAsksForFeedbackAndMailsItUrlEncoded() {
        // 2 is below 4, so Send swaps the feedback page into the same dialog root.
        val root = rate(2f)
        (Host.find(root) { it is EditText } as EditText).setText("slow & lost")
        Host.click(root, "Send feedback")
        // The body is the typed text URL-encoded: a space as %20 and & as %26.
        assertEquals("mailto:?subject=REVIEW&body=slow%20%26%20lost&to=6E@:=6D56=6BF:A6o8>2:=]4@>", opened().data.toString())
        assertNull(feedback())
    }

    @Test
    fun cancelClosesTheRating() {
        launch()
        pick(R.id.rate)
        Host.click(feedback()!!.dialog!!.window!!.decorView, "Later")
        assertNull(feedback())
    }

    @Test
    fun shareFromTheIconAndTheDrawerOffersTheDecodedShareText() {
        launch()
        homeView(R.id.shareBtn).performClick()
        pick(R.id.share)
        // Two offers were made, one from the icon and one from the drawer, and they are consumed
        // in that order.
        repeat(2) {
            val send = opened()
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("Fast and free VPN: $store", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun supportOpensAMailChooser() {
        launch()
        pick(R.id.support)
        assertEquals("mailto:?subject=REVIEW&body=&to=6E@:=6D56=6BF:A6o8>2:=]4@>", opened().data.toString())
    }

    @Test
    fun termsAndPrivacyShowTheirTextOpenTheirLinksAndContinueRecordsTheDialog() {
        launch()
        pick(R.id.terms)
        // The link text comes between the body and the Continue button.
        assertEquals(listOf("Terms and Conditions", "By using this app you accept its terms and conditions.",
            "Terms and Conditions", "Continue"), Host.texts(dialogView()))
        Host.click(dialogView(), "Terms and Conditions")
        assertEquals("https://example.com/terms", opened().data.toString())
        Host.click(dialogView(), "Continue")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Continue both closes the dialog and records terms_dialog in the MAIN store.
        assertTrue(MmkvManager.mainStorage!!.decodeBool("terms_dialog", false))
        pick(R.id.privacy)
        Host.click(dialogView(), "Privacy Policy")
        assertEquals("https://example.com/privacy", opened().data.toString())
    }

    @Test
    fun anotherLanguageIsSavedAndTheAppRestartsInIt() {
        launch()
        pick(R.id.language)
        // Picking the current language changes nothing and keeps the activity.
        Host.click(dialogView(), "English")
        assertFalse(activity.isFinishing)
        pick(R.id.language)
        Host.click(dialogView(), "فارسی")
        assertEquals("fa", app.getSharedPreferences("lang-vpnApp", 0).getString("lang", ""))
        // A different language is saved and the activity finishes; the next started intent is the
        // restart.
        assertTrue(activity.isFinishing)
        val restart = shadowOf(app).nextStartedActivity
        // A new controller built from that intent stands for the restart; the status text then
        // comes from the Persian resources.
        controller = Robolectric.buildActivity(BaseActivity::class.java, restart).setup()
        Host.run(1000)
        assertEquals("شروع", text(R.id.status_text))
    }

    @Test
    fun theFirstOpeningAsksForTheLanguageAndKeepingItStartsTheTutorial() {
        launch(lang = null)
        // The language prompt can't be dismissed with back or an outside tap.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // Close keeps the default language, stored as "en", and the tour starts only after a
        // further Host.run(1000).
        Host.click(dialogView(), "Close")
        assertEquals("en", app.getSharedPreferences("lang-vpnApp", 0).getString("lang", ""))
        assertNull(tourText())
        Host.run(1000)
        assertNotNull(tourText())
    }

    @Test
    fun theReviewPromptShowsOnTheThirdOpeningOnly() {
        // Each launch is a new app start that counts one more opening, so only the third shows the
        // prompt.
        val shown = (1..4).map { launch(); feedback() != null }
        assertEquals(listOf(false, false, true, false), shown)
    }

    @Test
    fun thePersonalAdShowsItsTextsAndImageAndOpensItsUrl() {
        launch()
        assertEquals(View.VISIBLE, homeView(R.id.personal_ad).visibility)
        assertEquals(listOf("Our new app", "Try it for free", "Open"),
            listOf(text(R.id.pAdTitle), text(R.id.pAdDesc), text(R.id.pAdButton)))
        Host.until { (homeView(R.id.pAdImage) as ImageView).drawable != null }
        homeView(R.id.personal_ad).performClick()
        homeView(R.id.pAdButton).performClick()
        // The card and its button open the same url, read in tap order.
        assertEquals(listOf("https://example.com/app", "https://example.com/app"), listOf(opened().data.toString(), opened().data.toString()))
        // Relaunching with fa shows the Fa texts of the same personal ad.
        launch("fa")
        assertEquals(listOf("برنامه جدید ما", "رایگان امتحان کنید", "باز کردن"),
            listOf(text(R.id.pAdTitle), text(R.id.pAdDesc), text(R.id.pAdButton)))
    }

    @Test
    fun externalScreensKeepTheAppOpenOtherwiseLeavingClosesIt() {
        launch()
        homeView(R.id.shareBtn).performClick()
        // Pausing right after sending the user to another app keeps the activity; after 3000 with
        // no such action, a pause finishes it.
        controller.pause()
        assertFalse(activity.isFinishing)
        controller.resume()
        Host.run(3000)
        controller.pause()
        assertTrue(activity.isFinishing)
    }
}
