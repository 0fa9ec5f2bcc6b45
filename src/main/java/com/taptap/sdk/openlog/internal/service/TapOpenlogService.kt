/*
 * Plugs the openlog module into the SDK's service loader. init passes the client id, client token
 * and region to OpenLogConfig and always returns true. execute answers only "obtainOpenlog" and
 * builds a new OpenlogClient when both parameters are valid; every other case returns null, as
 * does parseOptionFromString.
 */
package com.taptap.sdk.openlog.internal.service

import android.content.Context
import com.google.auto.service.AutoService
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService
import com.taptap.sdk.openlog.internal.OpenLogConfig
import openlog.OpenlogClient
import project.OpenlogProject

/**
 * Registered through AutoService as an ITapAutoService.
 */
@AutoService(value = [ITapAutoService::class])
class TapOpenlogService : ITapAutoService {
    companion object {
        private const val TAG = "TapOpenlogService"
        private const val OBTAIN_OPENLOG_METHOD = "obtainOpenlog"
    }

    override val moduleName: String = "TapTapOpenlog"

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptionsInternal?
    ): Boolean {
        super.init(context, baseOptions, options)
        OpenLogConfig.init(
            baseOptions.clientId,
            baseOptions.clientToken,
            baseOptions.regionType
        )
        return true
    }

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        return null
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        super.execute(context, methodName, parameters)
        when (methodName) {
            OBTAIN_OPENLOG_METHOD -> {
                // A missing or non-String value becomes null, so it returns null the same way as
                // an empty string.
                val project = parameters["project"] as? String
                if (project.isNullOrEmpty()) {
                    return null
                }

                val projectVersion = parameters["projectVersion"] as? String
                if (projectVersion.isNullOrEmpty()) {
                    return null
                }

                // The project must equal some OpenlogProject's projectName exactly. A name that
                // matches none gives null even when the version is present.
                return if (OpenlogProject.values()
                        .map { it.projectName }
                        .contains(project)
                ) {
                    OpenlogClient(
                        project,
                        projectVersion
                    )
                } else {
                    null
                }
            }
        }
        return null
    }
}
