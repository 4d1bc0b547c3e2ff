/*
 * Hosts the app's screens as fragments stacked in one container and connects them to the ad SDK,
 * the VPN service, the saved language and the app's lifecycle. navigate adds each screen on top of
 * the last one, and currentFragment reads that top screen back so the ad listeners can forward
 * every ad event to whatever is in front when the event arrives. isAdShowing and isShowingDialog
 * decide whether leaving the app in onPause closes it, and killOnClose in mainViewModel turns that
 * close into a full process exit. initSdk must run, after mainViewModel.versionConfig is loaded,
 * before the ad loading and showing methods can have any effect.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.fyber.FairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.inneractive.sdk.external.InneractiveAdManager

import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayServiceManager
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.MmkvManager
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util.Utils
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.MainViewModel
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.SettingsViewModel
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.VPNState

import logging.Logger

import app.ui2.AdPlacement
import app.ui2.BaseFragment

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.Locale

import kotlin.system.exitProcess

class BaseActivity : AppCompatActivity(), Navigator {
    /**
     * Guards initSdk so that FairBid.start and the listener setup happen at most once per activity
     * instance.
     */
    private var isSdkInitialized: Boolean = false
    /**
     * Private and never reassigned, so showMessage only writes to the log unless this is changed
     * to true.
     */
    private var showToasts: Boolean = false
    private val mainViewModel: MainViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()
    private var isPaused = false
    /**
     * True from an ad's show until its hide or show failure; onPause skips closing while it is
     * set, and onDestroy exits the process if it is still set.
     */
    private var isAdShowing = false
    /**
     * Set through setShowingDialog by screens that open dialogs, so a pause caused by the dialog
     * does not close the app.
     */
    private var isShowingDialog = false

    /**
     * Any arguments the fragment already has are replaced with a bundle holding only the
     * "data_str" and "data_int" keys, and each key is present only when its argument is non-null.
     */
    override fun navigate(
        fragment: Fragment,
        skipBackStack: Boolean,
        stringArg: String?,
        intArg: Int?
    ) {
        val bundle = Bundle().apply {
            stringArg?.let { putString("data_str", it) }
            intArg?.let { putInt("data_int", it) }
        }
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.slide_out
            )
            // add, not replace, keeps earlier screens in the container underneath, which is why
            // currentFragment takes the last fragment in the list.
            add(R.id.base_fragment_container, fragment)
            // With skipBackStack true the transaction gets no back stack entry, so popFragment and
            // clearBackStack cannot remove that screen.
            if (!skipBackStack)
                addToBackStack(null)
        }
        // commit is asynchronous, so currentFragment read right after navigate still returns the
        // previous screen until the pending transaction runs.
        transaction.commit()
    }

    /**
     * Returns the last fragment in the manager's list (fragments are added on top of each other,
     * so that is the screen in front), or null when there is none; a non-BaseFragment there throws
     * on the cast.
     */
    val currentFragment: BaseFragment?
        get() = supportFragmentManager.fragments.lastOrNull() as BaseFragment?

    private fun setupRewardedListener() {
        // One global listener for every rewarded placement: placementId is ignored and each event
        // goes to the fragment in front when the callback fires.
        Rewarded.setRewardedListener(object : RewardedListener {
            override fun onHide(placementId: String) {
                isAdShowing = false
                currentFragment?.onRewardedClose()
            }

            override fun onAvailable(placementId: String) {
                currentFragment?.onRewardedLoaded()
            }

            override fun onUnavailable(placementId: String) {
                Logger.tree.log("")
            }

            override fun onShow(placementId: String, impressionData: ImpressionData) {
                isAdShowing = true
                currentFragment?.onRewardedShow()
            }

            override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
                isAdShowing = false
                currentFragment?.onRewardedFailToShow()
            }

            override fun onCompletion(placementId: String, userRewarded: Boolean) {
                // userRewarded is passed through unchanged, so the fragment decides whether
                // anything is granted.
                currentFragment?.onRewardedCompletion(userRewarded)
            }

            override fun onClick(placementId: String) {

            }

            override fun onRequestStart(placementId: String, requestId: String) {
            }
        })

    }


    private fun setupInterstitialListener() {
        Interstitial.setInterstitialListener(object : InterstitialListener {
            override fun onShow(placementId: String, impressionData: ImpressionData) {
                showMessage("inter show")
                isAdShowing = true
                currentFragment?.onInterShow()
            }

            override fun onHide(placementId: String) {
                showMessage("inter hide")
                isAdShowing = false
                currentFragment?.onInterClose(placementId)
            }

            override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
                isAdShowing = false
                showMessage("inter show failed")
                currentFragment?.onInterFailToShow(placementId)
            }

            override fun onUnavailable(placementId: String) {
                showMessage("inter load failed placementID : $placementId")
                currentFragment?.onInterLoadFailed(placementId)
            }

            override fun onAvailable(placementId: String) {
                showMessage("inter loaded")
                currentFragment?.onInterLoaded(placementId)
            }

            override fun onClick(placementId: String) {

            }

            override fun onRequestStart(placementId: String, requestId: String) {
                // Turns auto requesting off again whenever a request starts, keeping each
                // placement on manual requests made through loadInterstitial.
                Interstitial.disableAutoRequesting(placementId)
                showMessage("inter request start - id : $placementId")
            }
        })
    }

    fun setShowingDialog(boolean: Boolean) {
        Logger.tree.log("set showing dialog showingdialog = $boolean")
        isShowingDialog = boolean
    }


    // Applies the language saved in preferences, if any
    override fun attachBaseContext(newBase: Context?) {
        // With no context there is nothing to wrap, and returning here also skips
        // super.attachBaseContext.
        if (newBase == null)
            return
        super.attachBaseContext(
            newBase.getSharedPreferences("lang-vpnApp", MODE_PRIVATE)
                .getString("lang", "").let {
                    // A missing or empty "lang" value keeps the system language; a saved "de", for
                    // example, becomes Locale("de", "") and goes through setAppLocale.
                    if (it.isNullOrEmpty().not()) {
                        val locale = Locale(it!!, "")
                        setAppLocale(newBase, locale)
                    } else
                        newBase
                }
        )
    }

    /**
     * Changes the given context's resource configuration in place and returns that same context
     * rather than a new one. It acts only when the languages differ: with a device set to "en" and
     * a saved "en", neither the default Locale nor the configuration changes.
     */
    fun setAppLocale(context: Context, localeToSwitchTo: Locale): Context {
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        val locale: Locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                // API 24 and later read the first entry of the locale list; older versions read
                // the single locale field.
                configuration.locales[0]
            else
                configuration.locale
        if (locale.language != localeToSwitchTo.language) {
            Locale.setDefault(localeToSwitchTo)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                configuration.setLocale(localeToSwitchTo)
            else
                configuration.locale = localeToSwitchTo
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return context
    }

    public override fun onUserLeaveHint() {
        super.onUserLeaveHint()
    }

    override fun onPause() {
        Logger.tree.log("On Pause called, showingdialog = $isShowingDialog - ")
        Logger.tree.log("has windows focus ${hasWindowFocus()}")
        isPaused = false
        // killOnClose true stops the VPN and exits the process. Otherwise the activity is finished
        // whenever it is paused, unless an ad or a dialog is showing.
        if (mainViewModel.killOnClose.value == true) {
            Logger.tree.log("killOnClose is true")
            closeApp(true)
        } else if (!isAdShowing && !isShowingDialog)
            // Without killSelf the task is finished but the process and the VPN service keep
            // running.
            closeApp()

        super.onPause()
    }

    fun showMessage(msg: String) {
        Logger.tree.log(msg)
        if (showToasts)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun clearBackStack() {
        // Pops one entry at a time, synchronously, until no entries remain; screens added with
        // skipBackStack have no entry and stay in the container.
        while (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStackImmediate()
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        settingsViewModel.startListenPreferenceChange()
        // Pin the font scale so the system font size does not affect the layout
        val configuration = this.resources.configuration
        configuration.fontScale = 1.0F
        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        @Suppress("DEPRECATION")
        metrics.scaledDensity = configuration.fontScale * metrics.density
        this.baseContext.resources.updateConfiguration(configuration, metrics)

        // Runs only on first creation; after the activity is recreated, the fragment manager
        // restores the screens itself, so the open count is not raised again and no second splash
        // is added.
        if (savedInstanceState == null) {
            Logger.tree.log("create base activity ====")
            mainViewModel.incrementOpenApp()
            clearBackStack()
            // skipBackStack is true, so this first screen has no back stack entry to pop back to.
            navigate(SplashActivity(), true)
        }
    }

    override fun onStart() {
        super.onStart()
        val configuration = this.resources.configuration
        // Applies the same font pinning as onCreate again on every start, not only at creation.
        configuration.fontScale = 1.0F
        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        @Suppress("DEPRECATION")
        metrics.scaledDensity = configuration.fontScale * metrics.density
        this.baseContext.resources.updateConfiguration(configuration, metrics)
    }

    fun popFragment() {
        supportFragmentManager.popBackStack()
    }

    fun showSystemBars() {
        WindowCompat.getInsetsController(window, window.decorView)?.let { controller ->
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }


    fun hideSystemBars() {
        WindowCompat.getInsetsController(window, window.decorView)?.let { controller ->
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun initSdk() {
        Logger.tree.log("initial sdk called")
        // The ad switch is checked before the once-only guard, so with the switch off the message
        // is shown on every call.
        if (mainViewModel.versionConfig.value?.switch == true) {
            if (isSdkInitialized)
                return
            val dtID = mainViewModel.versionConfig.value?.adService?.digitalTurbine?.id
            // True only for a non-null empty string.
            if (dtID?.isEmpty() == true) {
                showMessage("App id is empty")
                return
            }
            Logger.tree.log("initializing DT - app id - $dtID")
            showMessage("initializing DT SDK : $dtID")
            FairBid.start(dtID, this)
            // Turns off auto requesting for every configured placement right after start, so ads
            // load only through loadInterstitial and loadRewarded.
            disableAutoRequesting()

            InneractiveAdManager.setLogLevel(Log.DEBUG)
            InneractiveAdManager.setGdprConsent(true)

            InneractiveAdManager.currentAudienceIsAChild()


            setupInterstitialListener()
            setupRewardedListener()
            // Set last, so an early return for an empty id leaves it false and a later call tries
            // again.
            isSdkInitialized = true
        } else {
            showMessage("ad switch is off")
        }
    }

    fun disableAutoRequesting() {
        mainViewModel.versionConfig.value?.adService?.digitalTurbine?.let {
            it.inter?.forEach {
                Logger.tree.log("disabling auto request inter ${it.id}")
                // A configured placement whose id is null throws a NullPointerException here.
                Interstitial.disableAutoRequesting(it.id!!)
            }
            it.rewarded?.forEach {
                Rewarded.disableAutoRequesting(it.id!!)
            }
        }
    }

    fun isInterstitialReady(adPlacement: AdPlacement): Boolean {
        // Returns false when no placement is configured for that slot or its id is null; otherwise
        // the SDK decides.
        return mainViewModel.getAdPlacement(adPlacement)?.id?.let {
            Interstitial.isAvailable(it)
        }?:false
    }

    fun loadInterstitial(adPlacement: AdPlacement) {
        val dtInter = mainViewModel.getAdPlacement(adPlacement)
        Logger.tree.log("load inter called $dtInter")
        dtInter?.id?.let { id ->
            if (!Interstitial.isAvailable(id)) {
                Logger.tree.log("inter request ID : $id ")
                Interstitial.request(id)
                Interstitial.disableAutoRequesting(id)
            }

        }
    }


    fun showInterstitial(adPlacement: AdPlacement) {
        val dtInter = mainViewModel.getAdPlacement(adPlacement)
        Logger.tree.log("Show inter $dtInter")
        dtInter?.id?.let {
            // When no ad is available this does nothing, and no listener event follows from this
            // call.
            if (Interstitial.isAvailable(it)) {
                Logger.tree.log("Showing inter $dtInter")
                // Set before show, so a pause during the ad does not close the app.
                isAdShowing = true
                Interstitial.show(it, this@BaseActivity)
            }
        }
    }

    fun loadRewarded() {
        val dtRewarded = mainViewModel.getAdPlacement(AdPlacement.Rewarded)
        Logger.tree.log("load rewarded called ")
        dtRewarded?.id?.let { id ->
            if (!Rewarded.isAvailable(id)) {
                Logger.tree.log("rewarded request ID : $id ")
                // Unlike loadInterstitial, auto requesting is turned off before the request rather
                // than after it.
                Rewarded.disableAutoRequesting(id)
                Rewarded.request(id)
            }
        }
    }


    override fun onDestroy() {
        Logger.tree.log("on destroy called")
        if (isAdShowing)
            // An ad still marked as showing when the activity is destroyed stops the VPN and exits
            // the process.
            closeApp(true)
        super.onDestroy()
    }

    fun startV2ray() {
        Logger.tree.log("Startv2ray called")
        // Null storage or a missing or empty "SELECTED_SERVER" value returns without starting the
        // service.
        MmkvManager.mainStorage?.decodeString("SELECTED_SERVER").let {
            if (it.isNullOrEmpty())
                return
            else
                V2RayServiceManager.startV2Ray(this)
        }
    }

    fun stopOtherVpn() {
        mainViewModel.addFakeServer()
        // The service is started and then stopped 200 ms later by stopV2ray; the coroutine is
        // tied to lifecycleScope, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            // startV2ray reads "SELECTED_SERVER" from storage when it runs, after addFakeServer
            // has already been called.
            startV2ray()
            delay(200)
            stopV2ray()
        }
    }

    fun restartApp() {
        // CLEAR_TASK together with NEW_TASK removes the existing task, so the new BaseActivity
        // starts with no saved state and shows the splash again.
        val intent = Intent(this, BaseActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    fun closeApp(killSelf: Boolean = false) {
        Logger.tree.log("close app called")
        // Both calls finish this activity; the process keeps running unless killSelf is true.
        finishAndRemoveTask()
        finishAffinity()
        mainViewModel.stopListenBroadcast()
        if (killSelf) {
            // Runs before exitProcess, which does not return, so the VPN state is reset and the
            // service is asked to stop before the process ends.
            stopV2ray()
            exitProcess(0)
        }
    }

    fun stopV2ray() {
        // The view-model state is reset first, so observers see NOT_CONNECTED before the service
        // is asked to stop.
        mainViewModel.killOnClose.value = false
        mainViewModel.resetPreServerState()
        mainViewModel.vpnState.value = VPNState.NOT_CONNECTED
        Utils.stopVService(this)
    }

    override fun onBackPressed() {
        // The fragment's handler runs first, and the default back handling then runs as well in
        // every case.
        currentFragment?.onBackPressed()
        super.onBackPressed()
    }
    /**
     * Returns the language code, such as "en", of the configuration that is active now, which
     * attachBaseContext may have changed.
     */
    fun currentLanguage(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.resources.configuration.locales[0].language
        else
            this.resources.configuration.locale.language
    }
}
