package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import androidx.fragment.app.Fragment

interface Navigator {
    /**
     * By default the fragment gets a back-stack entry and no string or int argument.
     */
    fun navigate(
        fragment: Fragment,
        skipBackStack: Boolean = false,
        stringArg: String? = null,
        intArg: Int? = null
    )
}
