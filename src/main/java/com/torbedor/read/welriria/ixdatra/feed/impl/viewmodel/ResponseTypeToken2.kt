package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.zenrario.LordeRexRecommendBean
import com.google.gson.reflect.TypeToken

class ResponseTypeToken2 internal constructor() : TypeToken<LordeRexRecommendBean>()
