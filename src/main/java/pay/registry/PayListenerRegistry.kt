package pay.registry

/** The pay listener registry, in registry. */
typealias PayListenerRegistry = registry.PayListenerRegistry
