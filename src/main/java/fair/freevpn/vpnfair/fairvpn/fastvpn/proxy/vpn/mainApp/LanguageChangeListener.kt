/*
 * Handles a language choice from an info dialog by storing it and restarting the app.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import app.feedback.InfoDialog

class LanguageChangeListener(private val home: HomeActivity) :
    InfoDialog.OnSelectListener {
    override fun onSelect(key: String, label: String) {
        // Picking the language already in use does nothing, so no restart happens.
        if (key != home.lang) {
            home.setLangChanged(true)
            home.mainViewModel.setLang(key)
            home.restartApp()
        }
    }
}
