/*
 * Runs the home screen of the VPN app: the connect button, the status visuals, the side drawer and
 * the interstitial ads shown around connecting and disconnecting. A tap goes through
 * connectClicked. It asks for VpnService permission through vpnPermissionLauncher, then either
 * starts the VPN at once or shows a BeforeConnect or Splash ad, and onInterClose,
 * onInterFailToShow or onAdClosed later finish the start. Changes observed on
 * mainViewModel.vpnState switch the UI between setDisconnected, setConnectingUi and setConnected.
 * setConnected sets the auto-disconnect alarm and may show a checking dialog whose timeoutJob
 * leads to goToResult. Several Job fields are shared between the timed fallbacks and the ad
 * callbacks, and the callbacks cancel those jobs before acting.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.ui2.AdPlacement
import app.ui2.BaseFragment
import app.ui2.ResultFragment
import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import app.ui.HomeBinding
import app.feedback.FeedbackDialog
import app.feedback.InfoDialog
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.PreServerState
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.viewmodel.VPNState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import util.StringDecoder

/**
 * A BaseFragment that shows the home screen. binding is assigned only in onCreateView, so every
 * view access here must come after that call.
 */
class HomeActivity : BaseFragment() {
    /**
     * Created in onViewCreated. Holds the one-time alarm that disconnects the VPN after the
     * configured number of hours. It is cancelled before a new alarm is set and when the user
     * disconnects.
     */
    private var alarm: Alarm? = null
    /**
     * Set in onViewCreated. Work launched through it is cancelled with the view. Until it is set,
     * the safe-call launches that use it do nothing.
     */
    private var viewLifecycleScope: LifecycleCoroutineScope? = null
    private var spotlight: Spotlight? = null
    private var balloon: Balloon? = null
    /**
     * Shown while a disconnect waits for its BeforeDisconnect ad. Its isShowing value decides
     * whether the BeforeDisconnect ad callbacks act at all.
     */
    var loadingDialog: InfoDialog? = null
    /**
     * Built in setConnected. While it is showing, AfterConnect ad callbacks are allowed to show
     * the ad or move on to the result screen.
     */
    private var checkingDialog: InfoDialog? = null
    /**
     * Holds the "wait or exit" dialog opened by back during CONNECTING. setConnectedUi and
     * goToResult dismiss it.
     */
    private var dialog: InfoDialog? = null
    /**
     * Cancelled in goToResult, together with disconnectTimer, before navigating away.
     */
    private var connectTimer: CountDownTimer? = null
    private var disconnectTimer: CountDownTimer? = null
    /**
     * Progress loop from setConnected that ends in goToResult. Ad load and ad failure callbacks
     * cancel it so that the ad flow decides when to leave the screen.
     */
    private var timeoutJob: Job? = null
    /**
     * Timed stop after a BeforeDisconnect wait. The ad callbacks cancel it before they handle the
     * disconnect themselves.
     */
    private var disconnectJob: Job? = null
    private var interJob: Job? = null
    /**
     * One-minute give-up started after a before-connect ad is shown. Ad close and ad failure
     * cancel it.
     */
    private var closeJob: Job? = null
    private var backCallback: OnBackPressedCallback? = null
    /**
     * The 60 s idle stop started when the screen opens disconnected.
     */
    private var connectJob: Job? = null
    private var langChanged = false
    private var connectRequested = false
    /**
     * Gate for connectClicked: taps go through only while this is true. setConnectingUi clears it,
     * so repeated taps while connecting are ignored.
     */
    private var disconnected = true

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is started. RESULT_OK runs connectClicked again, and this time
     * VpnService.prepare returns null so the tap proceeds. Any other result stops the VPN.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            setShowingDialog(false)
            if (activityResult.resultCode == Activity.RESULT_OK) {
                connectClicked()
            } else {
                Logger.tree.log("stopv2ray from request permission")
                stopV2ray()
            }
        }

    private lateinit var binding: HomeBinding

    /**
     * Restores the idle look. It resets the button scale from the 0.8 used while connecting and
     * cancels the rotation started by setConnectingUi.
     */
    private fun setDisconnected() {
        Logger.tree.log("setDisconnected called")
        disconnected = true
        binding.connectBtn.animate()?.scaleY(1f)?.scaleX(1f)
        binding.statusImg.setImageResource(R.drawable.ic_st_dc)
        binding.imageBtn.setImageResource(R.drawable.btn_not_connected)
        binding.imageBtn.animation?.cancel()
        binding.statusText.text = getString(R.string.start)
        binding.statusText.setTextColor(resources.getColor(R.color.indc_dc))
    }

    /**
     * Shared spin for the connect image. It turns from -360° to 0° around the view's centre, once
     * every 5 s, repeating until setDisconnected or setConnectedUi cancels it.
     */
    private val rotateAnimation =
        RotateAnimation(
            -360f, 0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 5000
            repeatCount = Animation.INFINITE
        }

    override fun onAdClosed(placementId: String) {
        // Only acts while interJob is still running. The job is cancelled first so it cannot fire
        // after startV2ray.
        if (interJob?.isActive == true) {
            interJob?.cancel()
            startV2ray()
        }
    }

    /**
     * Chooses a fallback for the placement whose interstitial could not be shown, so the step that
     * was waiting on the ad still happens.
     */
    override fun onInterFailToShow(placementId: String) {
        Logger.tree.log("Inter loaded failed home activity")
        val placementAfterConnect = mainViewModel.getAdPlacement(AdPlacement.AfterConnect)
        val placementBeforeDisconnect =
            mainViewModel.getAdPlacement(AdPlacement.BeforeDisconnect)
        val placementBeforeConnect = mainViewModel.getAdPlacement(AdPlacement.BeforeConnect)
        val placementSplash = mainViewModel.getAdPlacement(AdPlacement.Splash)
        // Both fallback jobs are cancelled before branching, so a failed ad cannot also trigger
        // the timed result or disconnect later.
        disconnectJob?.cancel()
        timeoutJob?.cancel()
        // An AfterConnect failure goes straight to the result screen, but only while the checking
        // dialog is up.
        if (placementId == placementAfterConnect?.id) {
            if (checkingDialog?.isShowing == true) {
                goToResult()
                return
            }
        }
        // A BeforeDisconnect failure completes the disconnect at once instead of waiting for
        // disconnectJob.
        if (placementId == placementBeforeDisconnect?.id) {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
                Logger.tree.log("stopv2ray from on inter failed to show")
                stopV2ray()
                return
            }
        }
        if (placementBeforeConnect?.id == placementId || placementId == placementSplash?.id) {
            // Acts only while closeJob is still waiting on the before-connect ad. After that
            // minute has passed, a failure for these placements does nothing.
            if (closeJob?.isActive == true) {
                setConnectingUi()
                closeJob?.cancel()
                lifecycleScope.launch {
                    // Waits 1 s after switching to the connecting look. Then it stops the VPN,
                    // picks a normal server and starts the VPN, in that order.
                    delay(1000)
                    stopV2ray()
                    mainViewModel.selectNormalServerToConnect()
                    startV2ray()
                }
            }
        }
    }

    /**
     * Shared exit to ResultFragment. It is reached from timeoutJob, from AfterConnect ad
     * callbacks, and after 1 s when the AfterConnect placement is off. It clears killOnClose and
     * closes the dialogs and timers first, so none of them outlive this screen.
     */
    fun goToResult() {
        Logger.tree.log("Go to Result")
        mainViewModel.killOnClose.value = false
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        checkingDialog?.dismiss()
        connectTimer?.cancel()
        disconnectTimer?.cancel()
        navigate(ResultFragment())
    }

    /**
     * When an interstitial finishes loading for a placement whose dialog is still visible, it
     * shows that ad. The timed fallbacks are cancelled first, so the ad's own close or failure
     * callback finishes the step.
     */
    override fun onInterLoaded(placementId: String) {
        Logger.tree.log("Inter loaded home activity")
        val placementAfterConnect = mainViewModel.getAdPlacement(AdPlacement.AfterConnect)
        val placementBeforeDisconnect =
            mainViewModel.getAdPlacement(AdPlacement.BeforeDisconnect)
        mainViewModel.getAdPlacement(AdPlacement.BeforeConnect)
        disconnectJob?.cancel()
        timeoutJob?.cancel()
        if (placementId == placementAfterConnect?.id) {
            if (checkingDialog?.isShowing == true) {
                showAd(AdPlacement.AfterConnect)
                return
            }
        }
        if (placementId == placementBeforeDisconnect?.id) {
            if (loadingDialog?.isShowing == true) {
                showAd(AdPlacement.BeforeDisconnect)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to parent; the fragment framework adds the returned root
        // itself.
        binding = HomeBinding.inflate(inflater, parent, false)

        return binding.root
    }

    /**
     * Installs the back handler on every resume, bound to viewLifecycleOwner.
     */
    override fun onResume() {
        super.onResume()
        // The callback is tied to viewLifecycleOwner and is removed when the view is destroyed;
        // the one from the last resume is removed first, so they do not pile up.
        backCallback?.remove()
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Logger.tree.log("back pressed called ")
                    // Pressing back mid-connect asks whether to keep waiting or exit instead of
                    // leaving straight away.
                    if (mainViewModel.vpnState.value == VPNState.CONNECTING) {
                        dialog =
                            InfoDialog(requireContext(), InfoDialog.DialogType.NotConnected, null, null)
                        dialog?.addButton(getString(R.string.btn_wait_more)) {
                            dialog?.dismiss()
                        }
                        dialog?.addButton(getString(R.string.btn_exit_app)) {
                            closeApp(true)
                        }
                        dialog?.show()
                    } else {
                        // Back only closes the app when this screen is the current fragment.
                        // Otherwise popFragment is called.
                        if (currentFragment is HomeActivity) {
                            closeApp()
                        } else {
                            popFragment()
                        }
                    }
                }
            }.also { backCallback = it }
        )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved so jobs launched later are scoped to the view and not to the fragment object.
        viewLifecycleScope = this.viewLifecycleOwner.lifecycleScope
        alarm = Alarm()
        showPersonalAd()
        binding.shareBtn.setOnClickListener {
            shareApp()
        }

        // Maps each VPN state to one of the UI methods and to a killOnClose value. LiveData
        // delivers the current value once the view lifecycle reaches STARTED, so this also sets
        // the screen up on entry.
        mainViewModel.vpnState.observe(viewLifecycleOwner) { vpnState ->
            Logger.tree.log("New State $vpnState")
            when (vpnState) {
                // Uses false: no alarm is set and no checking dialog is shown. The result screen
                // follows after about 1 s, either through the 1 s delay or through a single
                // 100-step progress tick.
                VPNState.CONNECTED_BEFORE -> {
                    mainViewModel.killOnClose.value = false
                    setConnected(false)
                }
                VPNState.NOT_CONNECTED -> {
                    mainViewModel.killOnClose.value = false
                    setDisconnected()
                    // killOnClose is turned back on in this state only when the service still
                    // reports running and preServerState is CONNECTED.
                    val isRunning = mainViewModel.isRunning.value
                    if (isRunning==true){
                        if (mainViewModel.preServerState.value == PreServerState.CONNECTED) {
                            mainViewModel.killOnClose.value = true
                        }
                    }
                }
                VPNState.CONNECTING -> {
                    mainViewModel.killOnClose.value = true
                    setConnectingUi()
                }
                VPNState.CONNECTED -> {
                    mainViewModel.killOnClose.value = true
                    setConnected(true)
                }
                // A null state leaves the UI as it is.
                null -> {
                }
            }
        }
        // If the screen opens disconnected and the user does nothing for 60 s, stopV2ray runs.
        // connectClicked cancels this job.
        if (mainViewModel.vpnState.value == VPNState.NOT_CONNECTED) {
            connectJob = viewLifecycleScope?.launch {
                delay(60000)
                stopV2ray()
            }
        }
        Logger.tree.log("pre server state : ${mainViewModel.preServerState.value}")
        // Every item closes the drawer first. The trailing true marks the selection as handled.
        binding.navView.setNavigationItemSelectedListener {
            binding.drawer.closeDrawers()
            when (it.itemId) {

                R.id.help -> showTutorial()
                // The address is kept encoded and passed through StringDecoder.decode when the
                // item is tapped.
                R.id.telegram_channel -> openUrl(StringDecoder.decode("9EEADi^^E]>6^72:CGA?2AA"))
                R.id.rate -> {
                    // The first callback opens the store listing, and any failure there is
                    // swallowed. The second sends the typed text by mail, using Uri.encode so that
                    // spaces or & in the text cannot break the mailto query.
                    FeedbackDialog(
                        {
                            try {
                                sendIntent(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn")
                                    )
                                )
                            } catch (e: Exception) {
                            }
                        },
                        { text ->
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data =
                                Uri.parse("mailto:?subject=REVIEW&body=${Uri.encode(text)}&to=${StringDecoder.decode("6E@:=6D56=6BF:A6o8>2:=]4@>")}")
                            try {
                                sendIntent(Intent.createChooser(intent, "Send mail..."))
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    )
                        .show(childFragmentManager, "")
                }
                R.id.share -> {
                    shareApp()
                }

                else -> {
                    // Item ids not matched here fall through and do nothing.
                    when (it.itemId) {
                        R.id.support -> {
                            val intent = Intent(
                                Intent.ACTION_VIEW
                            )
                            intent.data =
                                Uri.parse("mailto:?subject=REVIEW&body=&to=${StringDecoder.decode("6E@:=6D56=6BF:A6o8>2:=]4@>")}")

                            try {
                                sendIntent(
                                    Intent.createChooser(
                                        intent,
                                        "Send mail..."
                                    )
                                )
                            } catch (e: ActivityNotFoundException) {
                                Logger.tree.error(
                                    e
                                )
                            }
                        }
                        // Continue records that the terms dialog was seen through setDialogShow,
                        // then closes the dialog. The link button hands off to TermsLinkOpener.
                        R.id.terms -> {
                            InfoDialog(
                                requireContext(),
                                InfoDialog.DialogType.TermsAndCondition
                            )
                                .apply {
                                    getTitleView()?.text = getString(R.string.terms_title)
                                    getBodyView()?.text = getString(R.string.terms_body)
                                    addLinkButton(
                                        getString(R.string.terms_title)
                                    ) {
                                        TermsLinkOpener(this@HomeActivity)()
                                    }
                                    addButton(getString(R.string.continue_btn)) {
                                        mainViewModel.setDialogShow("terms_dialog")
                                        this.dismiss()
                                    }
                                }
                                .show()
                        }

                        R.id.privacy -> {
                            InfoDialog(
                                requireContext(),
                                InfoDialog.DialogType.TermsAndCondition
                            ).apply {
                                getTitleView()?.text = getString(R.string.privacy_title)
                                getBodyView()?.text = getString(R.string.privacy_body)
                                addLinkButton(
                                    getString(R.string.privacy_title)
                                ) {
                                    PrivacyLinkOpener(this@HomeActivity)()
                                }
                                addButton(getString(R.string.continue_btn)) {
                                    mainViewModel.setDialogShow("privacy_dialog")
                                    this.dismiss()
                                }
                            }.show()
                        }
                        // Only a language key different from the current lang marks the change,
                        // stores it and restarts the app. Picking the same one leaves everything
                        // as it is.
                        R.id.language -> {
                            InfoDialog(
                                requireContext(),
                                InfoDialog.DialogType.Lang,
                                null,
                                object : InfoDialog.OnSelectListener {
                                    override fun onSelect(key: String, label: String) {
                                        if (key != lang) {
                                            setLangChanged(true)
                                            mainViewModel.setLang(key)
                                            restartApp()
                                        }
                                    }
                                }
                            ).apply {
                                addButton(getString(R.string.close_dialog_update)) {
                                    this.dismiss()
                                }
                                show()
                            }
                        }

                    }
                }
            }

            true
        }
        // The big button and the status area both route to connectClicked, so both follow the same
        // guard and permission flow.
        binding.connectBtn.setOnClickListener {
            connectClicked()
        }
        binding.status.setOnClickListener {
            connectClicked()
        }
        binding.menuBtn.setOnClickListener {
            binding.drawer.openDrawer(Gravity.LEFT)
        }
        // Built once per view and tied to viewLifecycleOwner, so it is dismissed with the view.
        // observeSelectedServer shows it when the server changes mid-connect.
        balloon = Balloon.Builder(requireContext()).apply {
            setArrowSize(15)
            setWidth(BalloonSizeSpec.WRAP)
            setHeight(90)
            setTextSize(18f)
            setPadding(15)
            setArrowPosition(0.7f)
            setCornerRadius(4f)
            setAlpha(0.9f)
            setText(getString(R.string.trying))
            setBackgroundColorResource(R.color.blue_connected_btn)
            setDismissWhenClicked(true)
            setTextColorResource(R.color.white)
            setBalloonAnimation(BalloonAnimation.OVERSHOOT)
            setLifecycleOwner(viewLifecycleOwner)
        }.build()

        observeSelectedServer()
        // Takes 19% of the screen height in pixels, halves it, then scales by density. At 1280 px
        // and density 2: 1280 × 0.19 / 2 = 121, then 243, which is at least 150 and is used. At
        // density 1 the result is 121, so the 150 dp fallback applies instead.
        var width = (getScreenHeight(requireContext()) * 0.19 / 2).toInt()
        width = dpToPx(width).toInt()
        if (width >= 150) {
            binding.imageBtn.layoutParams?.height = width
            binding.imageBtn.layoutParams?.width = width
        } else {
            binding.imageBtn.layoutParams?.height = dpToPx(150).toInt()
            binding.imageBtn.layoutParams?.width = dpToPx(150).toInt()
        }
        // Runs before the vpnState observer first fires, because LiveData waits for STARTED. The
        // observer then overrides this look with the real state.
        setDisconnected()

        // Shown only on the first app open when no language has been stored. It cannot be
        // cancelled, so the user either picks a language or presses close, and both paths store a
        // language.
        if (mainViewModel.getOpenAppCount() == 1 && !mainViewModel.isLangSet()) {
            val dialog = InfoDialog(
                requireContext(),
                InfoDialog.DialogType.Lang,
                null,
                object : InfoDialog.OnSelectListener {
                    override fun onSelect(key: String, label: String) {
                        // Picking a different language marks langChanged and calls restartApp
                        // instead of starting the tutorial.
                        if (key != lang) {
                            setLangChanged(true)
                            mainViewModel.setLang(key)
                            restartApp()
                        } else {
                            mainViewModel.setLang(lang)
                            lifecycleScope.launch {
                                delay(1000)
                                showTutorial()
                            }
                        }
                    }
                }
            )
            dialog.setCancelable(false)
            dialog.addButton(getString(R.string.close_dialog_update)) {
                // Close keeps the current lang and still starts the tutorial 1 s later, the same
                // as picking the same language.
                mainViewModel.setLang(lang)
                dialog.dismiss()
                lifecycleScope.launch {
                    delay(1000)
                    showTutorial()
                }
            }
            dialog.show()
        }

        // Uses the same two callbacks as the drawer's rate item: open the store listing, or mail
        // the feedback text.
        if (mainViewModel.isShowReview()) {
            FeedbackDialog(
                {
                    try {
                        sendIntent(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn")
                            )
                        )
                    } catch (e: Exception) {
                    }
                },
                { text ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("mailto:?subject=REVIEW&body=${Uri.encode(text)}&to=${StringDecoder.decode("6E@:=6D56=6BF:A6o8>2:=]4@>")}")
                    try {
                        sendIntent(Intent.createChooser(intent, "Send mail..."))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            ).show(childFragmentManager, "")
        }
    }

    fun setLangChanged(s: Boolean) {
        langChanged = s
    }

    /**
     * Shows the connected look. Leaving disconnected true lets the next tap through
     * connectClicked's guard, so it reaches the disconnect branch.
     */
    fun setConnectedUi() {
        dialog?.dismiss()
        disconnected = true
        binding.connectBtn.animate()?.scaleY(1f)?.scaleX(1f)
        binding.statusImg.setImageResource(R.drawable.ic_st_c)
        binding.imageBtn.setImageResource(R.drawable.btn_connected)
        binding.imageBtn.animation?.cancel()
        binding.statusText.text = getString(R.string.stop)

    }

    /**
     * Blocks further taps through disconnected. It shrinks the button to 0.8 over 300 ms and
     * starts the shared rotation until the next state change.
     */
    fun setConnectingUi() {
        Logger.tree.log("Set connecting called")
        disconnected = false
        binding.imageBtn.setImageResource(R.drawable.btn_connecting)
        binding.imageBtn.startAnimation(rotateAnimation)
        binding.statusImg.setImageResource(R.drawable.ic_st_cin)
        binding.connectBtn.animate()?.scaleY(0.8f)?.scaleX(0.8f)?.setDuration(300)
        binding.statusText.text = getString(R.string.wait)
        binding.statusImg.setImageResource(R.drawable.ic_st_cin)

    }

    /**
     * Applies the connected UI, then decides between going straight to the result screen and
     * showing a checking dialog with a progress bar. Only a user-started connect (true) sets the
     * alarm, shows the dialog and loads the AfterConnect ad.
     */
    fun setConnected(isFromUser: Boolean) {
        setConnectedUi()
        if (isFromUser) {
            val timerTime = mainViewModel.config.value?.dcAfter
            Logger.tree.log("alarm - set connected")
            alarm?.cancelAlarm(requireContext())
            val now = System.currentTimeMillis()
            // dcAfter is in hours. A value of 2 gives now + 2 × 3600 × 1000 = 7,200,000 ms. Any
            // earlier alarm was cancelled just above, so only one stays pending.
            val disconnectTime = now + timerTime!! * 3600 * 1000
            alarm?.setOneTimeAlarm(
                requireContext(),
                disconnectTime
            )
        }
        // check fro ad show
        val placementAfterConnect = mainViewModel.getAdPlacement(AdPlacement.AfterConnect)
        // With the AfterConnect placement off or missing, the result screen opens after 1 s and no
        // dialog is built.
        if (placementAfterConnect?.switch != true) {
            lifecycleScope.launch {
                delay(1000)
                goToResult()
            }
            return
        }
        checkingDialog =
            InfoDialog(requireContext(), InfoDialog.DialogType.LoadingText)
        val progressBar =
            LinearProgressIndicator(
                requireContext()
            )
        // The dialog's own progress indicator is hidden, and a LinearProgressIndicator is added to
        // its container in its place.
        checkingDialog?.hideProgress()
        checkingDialog?.getContainer()?.run {
            addView(progressBar)
        }
        progressBar.setIndicatorColor(
            ContextCompat.getColor(requireContext(), R.color.white)
        )
        checkingDialog?.setMessage(
            getString(R.string.checking_connectin)
        )
        checkingDialog?.setCancelable(false)
        if (isFromUser)
            checkingDialog?.show()
        // progress
        val afterConnectInSeconds =
            if (isFromUser) mainViewModel.config.value?.afterConnectWait ?: 0 else 0
        // initSdk runs first. The AfterConnect ad is requested 10 s later, and only for a
        // user-started connect.
        viewLifecycleScope?.launch {
            initSdk()
            delay(10000)
            if (isFromUser)
                loadAd(AdPlacement.AfterConnect)
        }
        // With a user connect the bar advances 100 / afterConnectWait per second: a wait of 5
        // gives steps of 20 and a 5 s run, while a wait of 3 gives 33, so four ticks (33, 66, 99,
        // 132) and 4 s. A wait of 0 counts as 1 and one above 100 as 100, so the bar always ends.
        // Without a user connect the step is 100 and the result screen follows after one tick.
        val progressStep = if (isFromUser) 100 / afterConnectInSeconds.coerceIn(1, 100) else 100
        timeoutJob = viewLifecycleScope?.launch {
            var progress = 0
            while (progress < 100) {
                delay(1000)
                progress += progressStep
                progressBar.progress = progress
            }
            goToResult()
        }
    }

    /**
     * Fills and shows the in-app promo card, but only when its switch is on and lastVersion is at
     * least 501. For lang "fa" the title, description and button come from the Fa fields, passed
     * through Uri.decode. Other languages use the plain fields.
     */
    private fun showPersonalAd() {
        val lang = this.lang
        val showAd =
            mainViewModel.versionConfig.value?.personalAd?.switch == true
        if (showAd) {
            val config = mainViewModel.versionConfig.value?.personalAd
            val url = config?.url
            val ver = config?.lastVersion ?: 0
            if (ver >= 501) {
                binding.pAdDesc.text =
                    if (lang == "fa") Uri.decode(config?.descFa)
                    else config?.desc
                binding.pAdTitle.text =
                    if (lang == "fa") Uri.decode(config?.titleFa)
                    else config?.title
                Glide.with(requireActivity().baseContext).load(
                    config?.image
                ).into(binding.pAdImage)
                binding.pAdButton.text =
                    if (lang == "fa") Uri.decode(config?.buttonFa)
                    else config?.button
                binding.personalAd.setOnClickListener {
                    openUrl(
                        url
                    )
                }
                binding.pAdButton.setOnClickListener {
                    openUrl(
                        url
                    )
                }
                binding.personalAd.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Every time the selected server changes, this updates the name and flag on the servers
     * button. During CONNECTING it also shows the balloon under that button for 2 s.
     */
    private fun observeSelectedServer() {
        mainViewModel.selectedServer.observe(this.viewLifecycleOwner) { server ->
            if (mainViewModel.vpnState.value == VPNState.CONNECTING) {
                balloon?.showAlignBottom(binding.serversBtn)
                balloon?.dismissWithDelay(2000L)
            }
            binding.countryName.text =
                mainViewModel.getConfigNameForButton(server!!)
            // Loads through the activity's base context, not the fragment, so the load is not tied
            // to the fragment's lifecycle.
            Glide.with(requireActivity().baseContext).load(server.img)
                .into(binding.countryImage)
        }
    }

    /**
     * Shares shareText from versionConfig, passed through Uri.decode, as plain text through a
     * system chooser.
     */
    private fun shareApp() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            Uri.decode(
                mainViewModel.versionConfig.value?.shareText
            )
        )
        sendIntent(Intent.createChooser(intent, "Send To"))
    }

    /**
     * Multiplies by the screen density. At density 3, dpToPx(10) returns 30f.
     */
    fun dpToPx(i: Int): Float {
        return i * resources.displayMetrics.density
    }

    /**
     * Finishes whichever step was waiting on the interstitial that just closed.
     */
    override fun onInterClose(placementId: String) {
        val placementAfterConnect = mainViewModel.getAdPlacement(AdPlacement.AfterConnect)
        val placementBeforeDisconnect =
            mainViewModel.getAdPlacement(AdPlacement.BeforeDisconnect)
        val placementBeforeConnect = mainViewModel.getAdPlacement(AdPlacement.BeforeConnect)
        val placementSplash = mainViewModel.getAdPlacement(AdPlacement.Splash)
        // An AfterConnect close goes to the result screen only if the checking dialog is still up.
        if (placementAfterConnect?.id == placementId) {
            if (checkingDialog?.isShowing == true) {
                goToResult()
                return
            }
        }
        // The loading dialog is dismissed and the VPN stopped 1 s after the ad closes.
        if (placementBeforeDisconnect?.id == placementId) {
            if (loadingDialog?.isShowing == true) {
                // The scope is a new Main scope, not the view's, so the dismissal and stop still
                // run if the view goes away during that second.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(1000)
                    loadingDialog?.dismiss()
                    Logger.tree.log("stopv2ray from on inter close after 1 second")
                    stopV2ray()
                }
                return
            }
        }
        // Server selection happens before the 2 s wait, and the VPN's stop and start follow in
        // that order. The connecting look is reapplied along the way.
        if (placementBeforeConnect?.id == placementId || placementId == placementSplash?.id) {
            setConnectingUi()
            closeJob?.cancel()
            // killOnClose is set before the restart sequence, as the CONNECTING observer branch
            // does.
            mainViewModel.killOnClose.value = true
            lifecycleScope.launch {
                mainViewModel.selectNormalServerToConnect()
                delay(2000)
                stopV2ray()
                setConnectingUi()
                delay(1000)
                setConnectingUi()
                startV2ray()
            }

        }
    }

    /**
     * Height in pixels. From Android R on, it reads the context display's real metrics. Before
     * that, it uses the activity's default display. With no activity, metrics stays at 0, so the
     * caller ends up at the 150 dp fallback.
     */
    private fun getScreenHeight(context: Context): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = DisplayMetrics()
            context.display!!.getRealMetrics(metrics)
            metrics.heightPixels
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            metrics.heightPixels
        }
    }

    /**
     * Entry point for taps and for a granted permission. It starts, ad-gates or disconnects
     * depending on vpnState. Taps are ignored while connecting because disconnected is false.
     */
    private fun connectClicked() {
        Logger.tree.log("connectClicked --")
        if (!disconnected) {
            return
        }
        // A tap ends any running tutorial.
        spotlight?.finish()
        Logger.tree.log("connectClicked 2--")
        // A null result means VPN permission is already granted. Otherwise the system consent
        // screen is launched, and setShowingDialog(true) stays set until the launcher result
        // clears it.
        val intent = VpnService.prepare(requireContext())
        if (intent != null) {
            setShowingDialog(true)
            vpnPermissionLauncher.launch(intent)
            return
        }
        Logger.tree.log("connectClicked 3--")
        if (mainViewModel.vpnState.value == VPNState.NOT_CONNECTED) {
            Logger.tree.log("connectClicked 4--")
            setConnectingUi()
            connectRequested = true
            // Cancels the 60 s idle job started in onViewCreated, so a tap stops the automatic
            // stopV2ray.
            connectJob?.cancel()
            val beforeConnectReady = isAdReady(AdPlacement.BeforeConnect)
            val splashReady = isAdReady(AdPlacement.Splash)
            // && binds tighter than ||. The VPN starts directly when no ad is ready, or when the
            // service is not running even if an ad is ready. The ad path is taken only when the
            // service is running and an ad is ready.
            if (!beforeConnectReady && !splashReady || mainViewModel.isRunning.value != true) {
                lifecycleScope.launch {
                    // stopV2ray runs only when something is already running. Server selection and
                    // the start happen in every case.
                    if (mainViewModel.isRunning.value == true) {
                        stopV2ray()
                    }
                    mainViewModel.selectNormalServerToConnect()
                    delay(1000)
                    startV2ray()
                }
            } else {
                // BeforeConnect is preferred. Splash is used only when BeforeConnect is not ready.
                if (beforeConnectReady) {
                    showAd(AdPlacement.BeforeConnect)
                } else if (splashReady) {
                    showAd(AdPlacement.Splash)
                }
                // Gives up if the ad has not been closed within a minute
                closeJob = viewLifecycleScope?.launch {
                    delay(60000)
                    stopV2ray()
                    closeApp()
                }
            }
        } else if (mainViewModel.vpnState.value == VPNState.CONNECTED || mainViewModel.vpnState.value == VPNState.CONNECTED_BEFORE) {
            val dcDialog = InfoDialog(requireContext(), InfoDialog.DialogType.DC)
            dcDialog.addButton(getString(R.string.dc_btn)) {
                dcDialog.dismiss()
                setConnectingUi()
                // A manual disconnect removes the pending auto-disconnect alarm.
                alarm?.cancelAlarm(requireContext())
                val placementBeforeDisconnect =
                    mainViewModel.getAdPlacement(AdPlacement.BeforeDisconnect)
                if (placementBeforeDisconnect?.switch == true) {
                    // disconnectWait is in seconds: 5 gives a 5000 ms wait. Then the loading
                    // dialog closes and stopV2ray runs, unless an ad callback cancels the job
                    // first.
                    val disconnectWait = mainViewModel.config.value?.disconnectWait!!
                    loadAd(AdPlacement.BeforeDisconnect)
                    loadingDialog = InfoDialog(
                        requireContext(),
                        InfoDialog.DialogType.LoadingText
                    ).apply { setCancelable(false) }
                    loadingDialog?.setMessage(getString(R.string.disconnecting))
                    loadingDialog?.show()
                    disconnectJob = viewLifecycleScope?.launch {
                        delay(disconnectWait * 1000L)
                        loadingDialog?.dismiss()
                        stopV2ray()
                    }
                } else {
                    // With the BeforeDisconnect placement off, the VPN stops at once with no
                    // loading dialog.
                    stopV2ray()
                }
            }
            dcDialog.addButton(getString(R.string.cancel)) {
                dcDialog.dismiss()
            }
            dcDialog.show()
        }
    }

    /**
     * Builds a three-step spotlight tour over the connect button, the servers button and the menu
     * button. Each overlay's Next button moves to the following target.
     */
    private fun showTutorial() {
        val targets = ArrayList<Target>()
        // inflate with a root attaches the layout to that new FrameLayout and returns the
        // FrameLayout. The overlay is therefore the wrapper, and findViewById searches inside it.
        val first = layoutInflater.inflate(R.layout.layout_target, FrameLayout(requireContext()))
        first.findViewById<Button>(R.id.nextTarget).text = getString(R.string.next)
        targets.add(
            Target.Builder()
                .setAnchor(binding.connectBtn)
                .setShape(Circle(30f + binding.connectBtn.height / 2))
                .setOverlay(first)
                .setOnTargetListener(TourConnectStep(first, this))
                .build()
        )
        val second = layoutInflater.inflate(R.layout.layout_target, FrameLayout(requireContext()))
        targets.add(
            Target.Builder()
                .setAnchor(binding.serversBtn)
                .setShape(
                    RoundedRectangle(
                        (binding.serversBtn.height + 30).toFloat(),
                        (binding.serversBtn.width + 30).toFloat(),
                        dpToPx(10)
                    )
                )
                .setOverlay(second)
                .setOnTargetListener(TourLocationStep(second, this))
                .build()
        )
        val third = layoutInflater.inflate(R.layout.layout_target, FrameLayout(requireContext()))
        targets.add(
            Target.Builder()
                .setAnchor(binding.menuBtn)
                .setShape(Circle((binding.menuBtn.height / 2).toFloat() + 50))
                .setOverlay(third)
                .setOnTargetListener(TourMenuStep(third, this))
                .build()
        )
        spotlight = Spotlight.Builder(requireActivity())
            .setTargets(targets)
            .setBackgroundColorRes(R.color.spotlightBackground)
            .setDuration(1000L)
            .setAnimation(DecelerateInterpolator(2f))
            .setOnSpotlightListener(object : OnSpotlightListener {
                override fun onStarted() {}
                override fun onEnded() {}
            })
            .build()
        // The Next buttons are wired only after start, and each calls next on the same Spotlight
        // instance.
        spotlight?.let { spot ->
            spot.start()
            first.findViewById<Button>(R.id.nextTarget).setOnClickListener { spot.next() }
            second.findViewById<Button>(R.id.nextTarget).setOnClickListener { spot.next() }
            third.findViewById<Button>(R.id.nextTarget).setOnClickListener { spot.next() }
        }
    }
}
