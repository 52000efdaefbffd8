/*
 * A failure in the response that carries the caller's code, such as the HTTP status; the stage is
 * STAGE_RESPONSE.
 */
package com.torbedor.read.welriria.net.api

 class PvHttpResponseException(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : PvHttpException(code, message, cause)
