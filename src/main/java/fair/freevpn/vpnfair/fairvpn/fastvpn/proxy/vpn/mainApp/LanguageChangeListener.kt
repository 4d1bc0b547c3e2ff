package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import app.feedback.InfoDialog

class LanguageChangeListener(private val home: HomeActivity) :
    InfoDialog.Listener {
    override fun onLanguageSelected(key: String, label: String) {
        // Picking the language already in use does nothing, so the UI is not restarted.
        if (key != home.currentLang()) {
            home.setLanguageChanged(true)
            home.mainViewModel.setLang(key)
            home.restartUi()
        }
    }
}
