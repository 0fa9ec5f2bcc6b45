/*
 * Defines a log record for kotlinx.serialization protobuf encoding, with time as field 1 and
 * content as field 2.
 */
package com.taptap.sdk.openlog.internal.bean

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Decoding fails if time is absent from the input, despite its default of 0.
 */
@Serializable
data class TapLog(

    @Required
    @ProtoNumber(1)
    var time: Int = 0,

    @ProtoNumber(2)
    var content: List<TapLogContent> = mutableListOf(),

    ) : java.io.Serializable
