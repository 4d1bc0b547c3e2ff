/*
 * Wraps a one-argument function as a LiveData observer that hands each changed value, possibly
 * null, straight to that function.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp

import androidx.lifecycle.Observer

class LiveDataObserverAdapter(private val function: Function1<Any?, Unit>): Observer<Any?> {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    // adapters wrapping the same function are equal
    override fun equals(other: Any?): Boolean =
        other is LiveDataObserverAdapter && function == other.function

    /**
     * Kept in step with equals, so hashed collections treat adapters around one function as a
     * single observer.
     */
    override fun hashCode(): Int = function.hashCode()
}
