/*
 * Closed set of event types; the public logEvent always uses TRACK.
 */
package com.taptap.sdk.core.internal.event

/**
 * value is the name sent in an event's "type" field.
 */
enum class EventType(val value: String) {
    TRACK("track"),
    DEVICE_INITIALISE("device_initialise"),
    DEVICE_UPDATE("device_update"),
    DEVICE_ADD("device_add"),
    USER_INITIALISE("user_initialise"),
    USER_UPDATE("user_update"),
    USER_ADD("user_add"),
}
