/*
 * An empty singleton that only implements the router's PvIProvider interface.
 */
package app.main

import com.torbedor.read.welriria.router.api.PvIProvider

object SharedResourceHolder :  PvIProvider {



}
