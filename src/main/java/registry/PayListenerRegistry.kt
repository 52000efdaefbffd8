package registry

import app.payment.callback.PaymentDialogListener
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands a pay listener to a pay page through its arguments: the opener registers the listener and
 * passes the token ("idrama_pay_listener_token"); the page looks it up and removes it when done.
 */
object PayListenerRegistry {
    private val listeners = ConcurrentHashMap<String, PaymentDialogListener>()

    @JvmStatic
    fun register(listener: PaymentDialogListener): String {
        val token = UUID.randomUUID().toString()
        listeners[token] = listener
        return token
    }

    @JvmStatic
    fun get(token: String?): PaymentDialogListener? = token?.let { listeners[it] }

    @JvmStatic
    fun getListener(token: String?): PaymentDialogListener? = get(token)

    @JvmStatic
    fun remove(token: String?) {
        token?.let { listeners.remove(it) }
    }

    @JvmStatic
    fun unregister(token: String?) = remove(token)
}
