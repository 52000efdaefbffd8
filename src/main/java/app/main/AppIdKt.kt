/*
 * Picks the platform app id string according to AppInfo's test-environment flag.
 */
package app.main

val AppInfo.platformAppId: String
    get() = if (AppInfo.isTestEnv()) "YOUR_TEST_APP_ID" else "YOUR_APP_ID"
