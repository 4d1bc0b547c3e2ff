/*
 * Maps the parts of the config JSON to immutable data classes, each with a companion from() (or
 * list()) that reads one JSONObject. Required keys use get* and throw JSONException when missing.
 * Optional ones use opt*, which gives false, 0 or an empty string rather than null. Nested objects
 * and arrays become null only when absent.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.mainApp.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's config (res/raw/config.json). Waits are in seconds, dcAfter in hours.
 */
sealed class Data {
    /**
     * All four numbers are required. privacyLink and termsLink are declared nullable, but from()
     * fills them with an empty string when absent.
     */
    data class Ad(
        val afterConnectWait: Int,
        val disconnectWait: Int,
        val dcAfter: Int,
        val rewardedWait: Int,
        val privacyLink: String?,
        val termsLink: String?
    ) : Data() {
        companion object {
            fun from(o: JSONObject) = Ad(
                o.getInt("afterConnectWait"), o.getInt("disconnectWait"), o.getInt("dcAfter"),
                o.getInt("rewardedWait"), o.optString("privacyLink"), o.optString("termsLink")
            )
        }
    }
}

/** The ad and share settings of this app version. */
data class VersionConfig(
    val switch: Boolean,
    val shareText: String?,
    val personalAd: PersonalAd?,
    val adService: AdService?
) {
    companion object {
        fun from(o: JSONObject) = VersionConfig(
            o.optBoolean("switch"), o.optString("shareText"),
            o.optJSONObject("personalAd")?.let { PersonalAd.from(it) },
            o.optJSONObject("adService")?.let { AdService.from(it) }
        )
    }
}

/**
 * Each text has a plain and an Fa variant. Every field is optional, with false, 0 or an empty
 * string for missing keys.
 */
data class PersonalAd(
    val switch: Boolean,
    val url: String?,
    val lastVersion: Int,
    val desc: String?,
    val descFa: String?,
    val title: String?,
    val titleFa: String?,
    val image: String?,
    val button: String?,
    val buttonFa: String?
) {
    companion object {
        fun from(o: JSONObject) = PersonalAd(
            o.optBoolean("switch"), o.optString("url"), o.optInt("lastVersion"),
            o.optString("desc"), o.optString("descFa"), o.optString("title"), o.optString("titleFa"),
            o.optString("image"), o.optString("button"), o.optString("buttonFa")
        )
    }
}

data class AdService(val digitalTurbine: DigitalTurbine?) {
    companion object {
        fun from(o: JSONObject) = AdService(o.optJSONObject("digitalTurbine")?.let { DigitalTurbine.from(it) })
    }
}

data class DigitalTurbine(val id: String?, val inter: List<Placement>?, val rewarded: List<Placement>?) {
    companion object {
        fun from(o: JSONObject) = DigitalTurbine(
            o.optString("id"),
            o.optJSONArray("inter")?.let { Placement.list(it) },
            o.optJSONArray("rewarded")?.let { Placement.list(it) }
        )
    }
}

/** An ad placement; name is the AdPlacement it serves. */
data class Placement(val name: String, val id: String?, val switch: Boolean) {
    companion object {
        /**
         * Reads every element as an object with a required name; a non-object element or a missing
         * name throws JSONException and fails the whole list.
         */
        fun list(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }
            .map { Placement(it.getString("name"), it.optString("id"), it.optBoolean("switch")) }
    }
}

/** A VPN server of the config; ping is the measured TCP connect time in ms. */
data class Server(
    val label: String,
    val img: String?,
    val address: String,
    val port: Int,
    val ping: Long? = null
) {
    /**
     * Writes only label, img, address and port, so a server stored this way comes back through
     * from() with ping null.
     */
    fun toJson(): String = JSONObject().put("label", label).put("img", img)
        .put("address", address).put("port", port).toString()

    companion object {
        // img falls back to an empty string; ping is never read from JSON.
        fun from(o: JSONObject) =
            Server(o.getString("label"), o.optString("img"), o.getString("address"), o.getInt("port"))
    }
}
