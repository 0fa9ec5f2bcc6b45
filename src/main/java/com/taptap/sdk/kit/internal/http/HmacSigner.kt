/*
 * Computes a keyed MAC over text: the secret and the content go in as UTF-8 bytes, and the result
 * comes out as standard padded Base64.
 */
package com.taptap.sdk.kit.internal.http

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacSigner {
    /** Base64 of the MAC (e.g. HmacSHA1) of content under secret. */
    @JvmStatic
    fun sign(secret: String, content: String, algorithm: String): String {
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(secret.toByteArray(), algorithm))
        return Base64.getEncoder().encodeToString(mac.doFinal(content.toByteArray()))
    }
}
