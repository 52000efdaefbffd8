/*
 * Event with code 100001 that carries no payload beyond its code.
 */
package event

internal class SimpleEvent : BaseEvent(100001)
