/*
 * A failure while sending the request; the code is always -1 and the stage is STAGE_REQUEST.
 */
package com.torbedor.read.welriria.net.api

class PvHttpRequestException(message: String?=null,cause:Throwable?=null)
    : PvHttpException(-1, message, cause)
