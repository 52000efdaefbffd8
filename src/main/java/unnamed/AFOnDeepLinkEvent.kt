/*
 * Reports a field-less event under a fixed key through ErrorReporter.
 */
package unnamed

import tracking.ErrorReporter

class AFOnDeepLinkEvent : ErrorReporter("task_rd_tech_af_on_deeplink")
