// STAND-IN for the VPN core engine that the app's VpnService drives (not served, and an engine is
// not rebuilt here): it takes the tunnel and the server, and reports whether it runs. It moves no
// traffic.
package core

class VpnCore {
    var isRunning = false
        private set

    fun start(tunFd: Int, address: String, port: Int): Boolean {
        isRunning = tunFd >= 0 && address.isNotEmpty() && port > 0
        return isRunning
    }

    fun stop() {
        isRunning = false
    }
}
