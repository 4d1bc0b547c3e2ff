package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.view.View
import android.widget.TextView
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import kc.b_2

class TourMenuStep(private val view: View, private val home: HomeActivity) : b_2 {
    override fun b() {}

    /**
     * a() fills the custom_text view with the menu tour string. b() does nothing.
     */
    override fun a() {
        (view.findViewById<View>(R.id.custom_text) as TextView).text = home.getString(R.string.tour_menu)
    }
}
