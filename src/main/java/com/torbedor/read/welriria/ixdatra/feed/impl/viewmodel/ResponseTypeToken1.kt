package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.zenrario.LordeRexRecommendBean
import com.google.gson.reflect.TypeToken

class ResponseTypeToken1 internal constructor() : TypeToken<LordeRexRecommendBean>()
