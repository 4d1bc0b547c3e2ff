/*
 * Shows a result screen with the selected server's latency and label, the fetched IP faded in, a
 * like/dislike feedback flow and an optional rewarded-ad offer. onViewCreated builds every
 * listener and dialog; the like and dislike buttons set rewardType through showPanel, and the
 * share button reads it to open either a store page or an email draft. Tapping the speed button
 * leads to startRewardLoad, which shows a loading dialog and schedules the ad in rewardJob. The
 * rewarded callbacks then cancel that job when the ad loads or fails, and store rewardEarned for
 * onRewardedClose to report.
 */
package app.ui2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.feedback.InfoDialog
import app.feedback.InfoDialog.DialogType
import app.ui.ResultBinding
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.shimmer.ShimmerFrameLayout
import com.fyber.fairbid.ads.Rewarded
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import util.StringDecoder

class ResultFragment : BaseFragment() {

    private lateinit var binding: ResultBinding

    // 1 = "like" panel shown, 2 = "dislike" panel shown
    private var rewardType = 0
    /**
     * Shimmer inside the moreTime view, started only when the rewarded placement is switched on.
     */
    private var shimmerLayout: ShimmerFrameLayout? = null

    /**
     * Whether this dialog is showing is the flag onRewardedLoaded checks before showing the ad
     * itself.
     */
    private var loadingDialog: InfoDialog? = null

    /**
     * Built once per view in onViewCreated and reused for each earned reward.
     */
    private var rewardSuccessDialog: InfoDialog? = null

    private var rewardEarned = false
    private var lifecycleScope: LifecycleCoroutineScope? = null

    /**
     * The pending delayed show; onRewardedLoaded and onRewardedFailToShow cancel it.
     */
    private var rewardJob: Job? = null

    private var resultShown = false

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment's container adds the returned root itself.
        binding = ResultBinding.inflate(inflater, parent, false)
        return binding.root
    }


    private fun showPanel(panel: Int) {
        // One repeat in REVERSE mode: this fades out over 200 ms and back in over 200
        // ms; the swap in onAnimationRepeat happens while the frame is fully transparent.
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 200
        anim.repeatCount = 1
        anim.repeatMode = Animation.REVERSE
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {
                binding.mainView.visibility = View.GONE
                // rewardType changes only at the midpoint, so a share tap during the first 200 ms
                // still sees the previous value.
                rewardType = panel
                when (panel) {
                    1 -> binding.likeView.visibility = View.VISIBLE
                    2 -> binding.dislikeView.visibility = View.VISIBLE
                    else -> {}
                }
            }
        })
        binding.animFrame.startAnimation(anim)
    }

    private fun showRewardFailDialog() {
        // The same one-button dialog is used when no ad is available and when showing fails.
        val dialog = InfoDialog(requireContext(), DialogType.RewardLoadFail)
        dialog.addButton(getString(R.string.cancel)) { dialog.dismiss() }
        dialog.show()
    }

    private fun startRewardLoad() {
        loadingDialog = InfoDialog(requireContext(), DialogType.LoadingText)
        loadingDialog?.setMessage(getString(R.string.wait_load_ad))
        loadingDialog?.show()
        loadRewarded()
        // The offer is hidden as soon as loading starts, so it cannot be tapped again while a load
        // is pending.
        binding.speedBtn.visibility = View.INVISIBLE
        val ad = mainViewModel.config.value
        val wait = ad?.rewardedWait
        // Runs in the view's lifecycle scope, so the pending show is dropped when the view is
        // destroyed, and through rewardJob when the ad loads or fails to show.
        rewardJob = lifecycleScope?.launch {
            // rewardedWait is in seconds: 3 gives 3000 ms, and a missing config or wait gives 1000
            // ms.
            delay(1000 * (wait?.toLong() ?: 1))
            loadingDialog?.dismiss()
            // With no placement configured, the loading dialog is closed and nothing else happens.
            val placement = mainViewModel.getAdPlacement(AdPlacement.Rewarded)
            placement?.let {
                if (Rewarded.isAvailable(placement.id!!)) {
                    Rewarded.show(placement.id, requireActivity())
                } else {
                    showRewardFailDialog()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stored so that startRewardLoad launches in the view's scope rather than the fragment's.
        lifecycleScope = viewLifecycleOwner.lifecycleScope
        shimmerLayout = binding.moreTime.findViewById(R.id.shimmer)

        rewardSuccessDialog = InfoDialog(requireContext(), DialogType.RewardSpeedEarned)
        rewardSuccessDialog?.addButton(
            getString(R.string.ok),
        ) {
            rewardSuccessDialog?.dismiss()
        }

        binding.likeBtn.setOnClickListener {
            showPanel(1)
        }
        binding.dislikeBtn.setOnClickListener {
            showPanel(2)
        }
        binding.shareBtn.setOnClickListener {
            // rewardType stays 0 until a panel is chosen, and until then this button does nothing.
            if (rewardType == 1) {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn")
                        )
                    )
                } catch (e: Exception) {
                    Logger.log("could not start activity")
                }
            } else if (rewardType == 2) {
                // Builds a mailto draft with subject REVIEW, an empty body and a recipient
                // produced by StringDecoder.
                val emailIntent = Intent(Intent.ACTION_VIEW)
                emailIntent.data = Uri.parse(
                    "mailto:?subject=REVIEW" + "&body=" + "" + "&to=" + StringDecoder.decode(
                        "6E@:=6D56=6BF:A6o8>2:=]4@>"
                    )
                )
                try {
                    // Only ActivityNotFoundException is caught here, while the store link catches
                    // any Exception.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                } catch (e: ActivityNotFoundException) {
                    Logger.log("send mail error $e")

                }
            }
        }

        // The IP lookup runs in the view scope; a null result leaves the label unchanged.
        lifecycleScope?.launch {
            val ip = mainViewModel.getIp()
            ip?.let {
                val anim = AlphaAnimation(1.0f, 0.0f)
                anim.duration = 200
                anim.repeatCount = 1
                anim.repeatMode = Animation.REVERSE
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {
                        // The text is replaced while the label is fully transparent, using the
                        // same fade-out and fade-in as showPanel.
                        binding.ip.text = it
                    }
                })
                binding.ip.startAnimation(anim)

            }

        }

        // A missing server or ping shows " -- ".
        binding.latency.text = mainViewModel.selectedServer.value?.ping?.toString() ?: " -- "
        binding.location.text = mainViewModel.selectedServer.value?.label
        resultShown = true
        binding.timerProg.visibility = View.INVISIBLE

        val ad = mainViewModel.getAdPlacement(AdPlacement.Rewarded)
        // The speed offer, its swing animation and the shimmer appear only when the rewarded
        // placement's switch is true.
        if (ad?.switch == true) {
            binding.speedBtn.visibility = View.VISIBLE
            // Each swing lasts 1000 ms, repeats 2 times and starts after a 700 ms delay.
            YoYo.with(Techniques.Swing)
                .duration(1000)
                .repeat(2)
                .delay(700)
                .playOn(binding.speedBtn)

            binding.speedBtn.setOnClickListener {
                // A new confirmation dialog is made on each tap; choosing to watch leads to
                // startRewardLoad.
                val typeDialog = InfoDialog(requireContext(), DialogType.RewardSpeed)
                typeDialog.addButton(getString(R.string.btn_watch_ad)) {
                    typeDialog.dismiss()
                    startRewardLoad()
                }
                typeDialog.addButton(getString(R.string.cancel)) {
                    typeDialog.dismiss()
                }
                typeDialog.show()

            }
            shimmerLayout?.startShimmer()
        }

        binding.backBtn.setOnClickListener {
            popFragment()
        }
    }

    override fun onRewardedCompletion(earned: Boolean) {
        // Read by onRewardedClose to pick between the success dialog and the toast.
        rewardEarned = earned
    }

    override fun onRewardedFailToShow() {
        // Stops the delayed show so the ad cannot open after the failure; the fail dialog is
        // shown on every failure.
        rewardJob?.cancel()
        loadingDialog?.dismiss()
        showRewardFailDialog()
        Logger.log("rewarded failed to load")

    }

    override fun onRewardedClose() {
        // Hidden after every close, earned or not, so the offer stays gone until the view is
        // created again.
        binding.speedBtn.visibility = View.INVISIBLE
        if (rewardEarned) {
            rewardSuccessDialog?.show()
        } else {
            Toast.makeText(requireContext(), getText(R.string.no_reward_earned), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onRewardedLoaded() {
        // Skip unless the user asked for the ad and its loading dialog is still showing
        if (loadingDialog?.isShowing != true) return
        // A dialog still showing means the wait did not finish, so the ad is shown at once
        // instead of after the delay.
        rewardJob?.cancel()
        loadingDialog?.dismiss()
        val placement = mainViewModel.getAdPlacement(AdPlacement.Rewarded)
        placement?.let {
            // This is the same availability check as the delayed path in startRewardLoad.
            if (Rewarded.isAvailable(placement.id!!)) {
                Rewarded.show(placement.id, requireActivity())
            } else {
                showRewardFailDialog()
            }
        }
        Logger.log("rewarded loaded")
    }

    /**
     * Nothing to do here, since both show paths have already dismissed the loading dialog.
     */
    override fun onRewardedShow() {}
}
