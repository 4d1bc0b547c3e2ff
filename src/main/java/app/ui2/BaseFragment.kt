/*
 * Gives every screen one base that hands ad, VPN, navigation and app-control calls to its host
 * BaseActivity. Each helper casts activity to BaseActivity at call time, so the fragment must be
 * attached to that activity type or the cast throws. Ad and rewarded results come back through the
 * empty open hooks, which subclasses override as needed. State is shared through the
 * activity-scoped MainViewModel. Also, sendIntent opens a chooser and toggles the activity's
 * dialog flag around it.
 */
package app.ui2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.BaseActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.Navigator
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseFragment : Fragment(), Navigator {
    /**
     * activityViewModels returns the one MainViewModel held by the host activity, so values
     * written here are seen by sibling fragments and the activity.
     */
    val mainViewModel by activityViewModels<MainViewModel>()

    fun showAd(adPlacement: AdPlacement) {
        // The shared killOnClose flag is cleared before the interstitial is requested, so it is
        // already false while the ad shows.
        mainViewModel.killOnClose.value = false
        (activity as BaseActivity).showInterstitial(adPlacement)
    }

    /**
     * Empty hooks; only subclasses that care override them.
     */
    open fun onBackPressed() {
    }

    open fun onInterShow() {
    }

    open fun onRewardedClose() {
    }

    open fun onRewardedFailToShow() {
    }

    open fun onRewardedLoaded() {
    }

    open fun onRewardedShow() {
    }

    /**
     * The kill flag defaults to false and passes unchanged to BaseActivity.closeApp.
     */
    fun closeApp(kill: Boolean = false) {
        (activity as BaseActivity).closeApp(kill)
    }

    fun initSdk() {
        (activity as BaseActivity).initSdk()
    }

    fun isAdReady(adPlacement: AdPlacement): Boolean {
        return (activity as BaseActivity).isInterstitialReady(adPlacement)
    }

    fun loadAd(adPlacement: AdPlacement) {
        (activity as BaseActivity).loadInterstitial(adPlacement)
    }

    fun loadRewarded() {
        (activity as BaseActivity).loadRewarded()
    }

    open fun onInterLoadFailed(placementId: String) {

    }

    open fun onAdClosed(placementId: String) {

    }

    open fun onAdClicked(placementId: String) {

    }

    open fun onInterClose(placementId: String) {

    }

    open fun onInterFailToShow(placementId: String) {

    }

    open fun onInterLoaded(placementId: String) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A clickable root consumes touches on its empty areas, so they do not reach views beneath
        // this fragment.
        view.isClickable = true
        super.onViewCreated(view, savedInstanceState)
    }

    fun openUrl(url: String?) {
        // Any exception thrown while parsing the url or building the intent is caught and ignored.
        try {
            sendIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {

        }
    }

    // Marks a dialog as showing while the chooser opens and clears it after three seconds.
    fun sendIntent(intent: Intent) {
        lifecycleScope.launch {
            setShowingDialog(true)
            // Wrapping in a chooser titled "Send To" makes the system show an app picker.
            startActivity(Intent.createChooser(intent, "Send To"))
            // The delay runs in lifecycleScope; if the fragment is destroyed first,
            // setShowingDialog(false) is skipped.
            delay(3000)
            setShowingDialog(false)
        }
    }

    fun startV2ray() {
        (activity as BaseActivity).startV2ray()
    }

    fun stopV2ray() {
        (activity as BaseActivity).stopV2ray()
    }


    open fun onRewardedCompletion(earned: Boolean) {

    }

    override fun navigate(fragment: Fragment, skipBackStack: Boolean, stringArg: String?, intArg: Int?) {
        (activity as BaseActivity).navigate(fragment, skipBackStack, stringArg, intArg)
    }

    /**
     * Read from the activity on every access, never cached here.
     */
    val currentFragment: BaseFragment?
        get() = (activity as BaseActivity).currentFragment

    val lang: String
        get() = (activity as BaseActivity).currentLanguage()

    fun popFragment() {
        (activity as BaseActivity).popFragment()
    }

    fun restartApp() {
        (activity as BaseActivity).restartApp()
    }

    /**
     * sendIntent calls this with true, then with false three seconds later.
     */
    fun setShowingDialog(showing: Boolean) {
        (activity as BaseActivity).setShowingDialog(showing)
    }
}
