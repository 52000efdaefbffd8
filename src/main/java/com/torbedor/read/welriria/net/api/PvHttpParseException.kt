/*
 * A failure while turning a response into data; the caller picks the code, and the stage is
 * STAGE_PARSE.
 */
package com.torbedor.read.welriria.net.api

 class PvHttpParseException(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : PvHttpException(code, message, cause)
