/*
 * Opens the MMKV store "MAIN" lazily on first use, in multi-process mode.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.util

import com.tencent.mmkv.MMKV

object MmkvManager {
    /** The app's own store: the selected server ("SELECTED_SERVER"), open count, shown dialogs. */
    val mainStorage: MMKV? by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
}
