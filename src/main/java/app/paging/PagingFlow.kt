/*
 * Generic over T; it declares no members of its own beyond its supertype.
 */
package app.paging

import kotlinx.coroutines.flow.f

class PagingFlow<T> : f
