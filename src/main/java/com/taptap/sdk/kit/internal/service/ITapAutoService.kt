/*
 * Declares the contract for a service module: implementations supply moduleName and
 * parseOptionFromString, while init and execute by default only log their inputs, tagged with
 * moduleName, and return true or null, so a module overrides only the calls it handles.
 */
package com.taptap.sdk.kit.internal.service

import android.content.Context
import android.support.annotation.Keep

import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions

import log.Logger

import org.json.JSONException

@Keep
interface ITapAutoService {
    val moduleName: String

    @Throws(JSONException::class)
    fun init(context: Context, baseOptions: TapTapSdkBaseOptions, options: ITapTapOptionsInternal?): Boolean {
        // The client token is masked so it does not end up in the log
        Logger.log(
            "TapTapService-${moduleName}", "Service start init : clientId = ${baseOptions.clientId}," +
                    " clientToken = *** , regionType =" +
                    " ${baseOptions.regionType} , preferredLanguage = ${baseOptions.preferredLanguage} , options = $options"
        )
        return true
    }

    /**
     * Turns an option string into this module's options; a module with no options of its own may
     * return null.
     */
    fun parseOptionFromString(optionString: String): ITapTapOptionsInternal?

    fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        Logger.log(
            "TapTapService-${moduleName}",
            "execute methodName = $methodName, parameters = $parameters"
        )
        return null
    }
}
