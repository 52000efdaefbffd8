package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository
