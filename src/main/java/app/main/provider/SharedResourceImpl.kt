/*
 * Singleton PvIProvider that declares no members of its own.
 */
package app.main.provider

import com.torbedor.read.welriria.router.api.PvIProvider

object SharedResourceImpl : PvIProvider {}
