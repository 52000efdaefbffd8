/*
 * Gson type token capturing List<RemoteDrmToken> so the generic element type survives erasure.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import com.google.gson.reflect.TypeToken
import app.unlock.RemoteDrmToken

class ResponseListTypeToken internal constructor() : TypeToken<List<RemoteDrmToken>>()
