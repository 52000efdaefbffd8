package paylistener

/** The pay listener registry, in registry. */
typealias PayListenerRegistry = registry.PayListenerRegistry
