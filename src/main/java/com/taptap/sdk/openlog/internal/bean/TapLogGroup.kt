/*
 * Wraps a mutable list of TapLog entries as protobuf field 1, empty by default.
 */
package com.taptap.sdk.openlog.internal.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class TapLogGroup(
    @ProtoNumber(1)
    var logs: MutableList<TapLog> = ArrayList()
    )
