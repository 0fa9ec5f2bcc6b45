/*
 * Transforms a request body before sending; the signer sees both forms.
 */
package com.taptap.sdk.kit.internal.http.hanlder

interface BodyCompressor {
    fun compress(content: ByteArray): ByteArray
}
