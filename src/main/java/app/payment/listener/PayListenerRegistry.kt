package app.payment.listener

/** The pay listener registry, in registry. */
typealias PayListenerRegistry = registry.PayListenerRegistry
