/*
 * Lets Kotlin code call DsCallback by the name JsCallback.
 */
package com.torbedor.read.welriria.web.dsbridge

typealias JsCallback<T> = DsCallback<T>
