package ads

/**
 * Ad SDK settings, set by PvAdInit at start-up: the app name, the AdMob app id and client keys, the
 * AppLovin MAX SDK key, and whether loaded MAX splash ads expire after refreshIntervalMs instead of
 * the default four hours.
 */
object AdSdkConfig {
    var appName: String = ""

    var adMobAppId: String = ""

    var clientKey: String = ""

    var secretKey: String = ""

    var maxSdkKey: String = ""

    var refreshEnabled: Boolean = false

    var refreshIntervalMs: Long = 4 * 60 * 60 * 1000L
}
