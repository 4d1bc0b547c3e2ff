/*
 * Names the screens or moments at which an ad can be shown.
 */
package app.ui2

enum class AdPlacement {
    Rewarded,
    AfterConnect,
    BeforeDisconnect,
    Splash,
    BeforeConnect
}
