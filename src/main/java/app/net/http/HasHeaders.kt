/*
 * Marks a type that exposes its headers through a HeaderLookup.
 */
package app.net.http

interface HasHeaders {
    val headers: HeaderLookup
}
