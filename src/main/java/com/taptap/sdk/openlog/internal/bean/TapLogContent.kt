/*
 * Holds one key and optional value, encoded as protobuf fields 1 and 2 and also Java-serializable.
 */
package com.taptap.sdk.openlog.internal.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class TapLogContent(
    @ProtoNumber(1)
    var key: String = "",
    @ProtoNumber(2)
    var value: String? = null
): java.io.Serializable
