package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import androidx.fragment.app.Fragment

interface Navigator {
    /**
     * By default there is no back-stack entry, no name and no container id.
     */
    fun navigate(
        fragment: Fragment,
        addToBackStack: Boolean = false,
        backStackName: String? = null,
        containerId: Int? = null
    )
}
