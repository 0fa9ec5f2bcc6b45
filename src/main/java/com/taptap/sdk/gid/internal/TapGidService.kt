/*
 * Exposes GID lookup and GID result callbacks to the SDK's service dispatch. init passes the
 * context and base options to GidManager. execute routes each string method name either to a
 * direct GidManager.fetchGid() call or to adding and removing entries in a shared callback list.
 */
package com.taptap.sdk.gid.internal

import android.content.Context
import com.google.auto.service.AutoService
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService
import services.GidCallback
import java.util.concurrent.CopyOnWriteArrayList

@AutoService(ITapAutoService::class)
internal class TapGidService : ITapAutoService {

    override val moduleName: String = "TapTapGid"

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        return null
    }

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptionsInternal?
    ): Boolean {
        super.init(context, baseOptions, options)
        GidManager.initialize(context, baseOptions)
        return true
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        super.execute(context, methodName, parameters)

        when (methodName) {
            GET_GID -> {
                return GidManager.fetchGid()
            }
            REGISTER_CALLBACK -> {
                val callback = parameters["callback"] as? GidCallback
                // The contains check keeps a callback that is already in the list from being added
                // again and from getting a second immediate result; a new callback is called at
                // once with code 3 and the current fetchGid() value.
                if (callback != null && !callbacks.contains(callback)) {
                    callbacks.add(callback)
                    callback.onResult(3, GidManager.fetchGid())
                }
            }
            UNREGISTER_CALLBACK -> {
                val callback = parameters["callback"] as? GidCallback
                callback?.let { callbacks.remove(it) }
            }
        }

        // Only the getGid branch returns a value; registering, unregistering and unknown method
        // names all end here with null.
        return null
    }

    companion object {

        /**
         * 获取 GID
         */
        private const val GET_GID = "getGid"

        /**
         * 注册 GID 结果回调
         */
        private const val REGISTER_CALLBACK = "registerCallback"

        /**
         * 取消注册 GID 结果回调
         */
        private const val UNREGISTER_CALLBACK = "unregisterCallback"

        /**
         * Held in the companion object, so every instance shares one list; it is a
         * CopyOnWriteArrayList, so changes made from different threads need no outside lock.
         */
        val callbacks = CopyOnWriteArrayList<GidCallback>()
    }
}
