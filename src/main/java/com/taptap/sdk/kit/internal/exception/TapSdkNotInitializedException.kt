/*
 * Unchecked error thrown when SDK state is read before init.
 */
package com.taptap.sdk.kit.internal.exception

class TapSdkNotInitializedException(message: String) : RuntimeException(message)
