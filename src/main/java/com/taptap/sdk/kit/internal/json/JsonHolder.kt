/*
 * Shared decoder; extra fields in server answers never make decoding fail.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

/** The SDK's one Json; unknown keys are ignored. */
object JsonHolder {
    @JvmStatic
    val json: Json = Json { ignoreUnknownKeys = true }
}
