package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import android.view.View
import android.widget.TextView
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R
import com.takusemba.spotlight.OnTargetListener

class TourConnectStep(private val view: View, private val home: HomeActivity) : OnTargetListener {
    override fun onEnded() {}

    /**
     * onStarted() fills the custom_text view with the connect tour string. onEnded() does nothing.
     */
    override fun onStarted() {
        view.findViewById<TextView>(R.id.custom_text).text = home.getString(R.string.tour_connect)
    }
}
