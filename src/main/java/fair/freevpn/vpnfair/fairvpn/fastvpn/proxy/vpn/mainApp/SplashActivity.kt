/*
 * Shows the splash layout and loads the bundled config into the shared view model. After
 * App.randomDelay milliseconds it navigates to HomeActivity. The delay runs in the view's
 * lifecycle scope, so leaving before it ends cancels the hand-over.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.ui.SplashBinding
import app.ui2.BaseFragment
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.App
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The first screen: loads the config, and waits while the view model learns whether the VPN
 * service already runs (it answers MainViewModel's query), then hands over to the home screen.
 */
class SplashActivity : BaseFragment() {
    private lateinit var binding: SplashBinding

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SplashBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded synchronously before the delay starts, so the home screen finds config and
        // servers already set.
        mainViewModel.loadConfig()
        viewLifecycleOwner.lifecycleScope.launch {
            delay(App.randomDelay.toLong())
            navigate(HomeActivity(), true)
        }
    }
}
