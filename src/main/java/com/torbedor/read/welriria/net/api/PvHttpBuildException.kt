/*
 * A request that could not be built; the code is always -2 and the stage is STAGE_BUILD.
 */
package com.torbedor.read.welriria.net.api

class PvHttpBuildException(message: String? = null,cause:Throwable?=null): PvHttpException(-2,message,cause)
