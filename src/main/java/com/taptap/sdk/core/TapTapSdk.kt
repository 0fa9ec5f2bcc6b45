/*
 * Public entry point: init passes the context and options to the inner SDK initialisation.
 */
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.core.internal.TapTapSdkInner

object TapTapSdk {

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        TapTapSdkInner.initialize(context, options)
    }
}
