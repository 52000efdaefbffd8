/*
 * Provider for "huoshan_id"; reading huoshanId before it is set throws.
 */
package identity

/**
 * 一些火山的id
 */
internal object HuoshanIdProvider : BaseIdProvider("huoshan_id") {

    lateinit var huoshanId: String
}
