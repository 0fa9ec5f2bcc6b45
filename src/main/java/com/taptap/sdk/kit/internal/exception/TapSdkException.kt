/*
 * Unchecked error that the SDK's argument and thread checks throw.
 */
package com.taptap.sdk.kit.internal.exception

class TapSdkException(message: String) : RuntimeException(message)
