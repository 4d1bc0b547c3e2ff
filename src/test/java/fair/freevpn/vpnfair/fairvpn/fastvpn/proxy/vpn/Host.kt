/*
 * Drives the app under Robolectric the way a launcher, a user and the system would. Host starts
 * the manifest's launcher activity, moves the paused main looper forward in app time or polls it
 * in real time, answers the VPN consent request, builds the VPN service from the intent the app
 * started, and reads or taps views by their text. ShadowVpnBuilder lets that service set up a
 * tunnel on the JVM. Host keeps no state of its own: every helper reads or changes Robolectric's
 * shadow state, such as the queue of started intents, the looper clock and the prepare result.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.BaseActivity
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.v2.service.V2RayVpnService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/** The host's tunnel device: the JVM has no TUN device and no Android-only address parsing. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    /**
     * Robolectric injects the builder being shadowed, so the shadowed calls below can return it
     * and calls can still be chained on it.
     */
    @RealObject
    private lateinit var real: VpnService.Builder

    /**
     * Takes any address without parsing or checking it.
     */
    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = real

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = real

    /**
     * Returns the read end of a new pipe as the tunnel's descriptor; the write end is not kept.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]
}

/** The host's part of a run (Robolectric stands for the device), for the tests and AppLauncher. */
object Host {
    /** Starts the app as a launcher does: the launcher activity of its manifest. */
    fun launch(): ActivityController<BaseActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the run if the manifest declares no launcher activity for the package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<BaseActivity>
        // setup() runs create, start, post-create, resume and visible in turn, as a real start
        // from the launcher would.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lets the app's main thread run for ms of its clock. */
    fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits (real time, up to 10 s) for work on other threads, such as the server measurement. */
    fun until(condition: () -> Boolean) {
        // 1000 rounds with a 10 ms sleep make the 10 s limit. Each round first runs the
        // main-thread tasks that are due, so results that other threads post back are delivered
        // before the condition is checked.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Answers the VPN consent screen; granted, the system remembers it. */
    fun answerVpnConsent(activity: Activity, granted: Boolean) {
        // Fails with a null pointer if the app started no activity for result, that is, if it
        // never asked for consent.
        val request = shadowOf(activity).nextStartedActivityForResult!!
        // With a null prepare result, later VpnService.prepare calls report that consent is
        // already given; a refusal leaves the result as it was.
        if (granted) ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(request.intent,
            if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        run(0)
    }

    /** Creates the VPN service the app asked to start, if it did. */
    fun startService(): V2RayVpnService? {
        // nextStartedService removes the intent from the queue, so a second call only sees
        // services that were started after the first call.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, and returns the service
        // instance.
        val service = Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1).get()
        run(0)
        return service
    }

    /** The texts shown under root, in layout order. */
    fun texts(root: View): List<String> = when {
        // isShown also checks the ancestors, so a hidden view gives no texts, and neither do its
        // children.
        !root.isShown -> emptyList()
        // Blank texts are dropped; for example, an empty label adds nothing to the list.
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        // Depth-first, in child order, which is layout order.
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the view under root that shows text and takes taps, then lets the app run. */
    fun click(root: View, text: String, idle: Boolean = true) {
        // The first clickable TextView whose text matches exactly, in depth-first order, is
        // tapped; if there is none, the call fails with a null pointer.
        find(root) { it is TextView && it.text.toString() == text && it.isClickable }!!.performClick()
        // With idle = false, posted work stays pending, so the caller can check the state right
        // after the tap.
        if (idle) run(0)
    }

    /**
     * Depth-first, testing the parent before its children; hidden views are not skipped.
     */
    fun find(root: View, match: (View) -> Boolean): View? = when {
        match(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), match) }
        else -> null
    }

    /** Follows choosers down to the intent they offer. */
    fun offered(intent: Intent): Intent =
        if (intent.action == Intent.ACTION_CHOOSER) offered(intent.getParcelableExtra(Intent.EXTRA_INTENT)!!) else intent
}
