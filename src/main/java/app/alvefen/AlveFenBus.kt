/*
 * Passes the new value of the first PvAlveFenEvent into one shared deferred. Completing an already
 * completed deferred has no effect, so later events change nothing.
 */
package app.alvefen

import kotlinx.coroutines.CompletableDeferred

object AlveFenBus : AlveFenListener {

  val events = CompletableDeferred<String>()

  override fun onEvent(event: AlveFenListener.UsrEvent) {
    if (event is AlveFenListener.PvAlveFenEvent) {
      events.complete(event.new)
    }
  }
}
