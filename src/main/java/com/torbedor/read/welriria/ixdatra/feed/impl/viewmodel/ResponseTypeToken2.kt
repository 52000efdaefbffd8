/*
 * Gson type token that supplies PvLordeRexRecommendBean as a Type for decoding.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import bean.PvLordeRexRecommendBean
import com.google.gson.reflect.TypeToken

class ResponseTypeToken2 internal constructor() : TypeToken<PvLordeRexRecommendBean>()
