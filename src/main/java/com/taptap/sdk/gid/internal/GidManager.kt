/*
 * Gives out a GID stored for each app install. initialize only records the application context,
 * and the first fetchGid after that creates the id and saves it.
 */
package com.taptap.sdk.gid.internal

import android.content.Context
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import java.util.UUID

/**
 * The GID is made once, from a random UUID, and kept in SharedPreferences.
 */
internal object GidManager {
    private const val PREFS_NAME = "tapsdk_gid"
    private const val KEY_GID = "gid"

    private var context: Context? = null

    fun initialize(context: Context, baseOptions: TapTapSdkBaseOptions) {
        this.context = context.applicationContext
    }

    /**
     * Null before initialize.
     */
    @Synchronized
    fun fetchGid(): String? {
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return null
        prefs.getString(KEY_GID, null)?.let { return it }
        // 32 hex characters once the dashes are removed; the lock on fetchGid keeps two first
        // calls from saving different ids.
        val gid = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString(KEY_GID, gid).apply()
        return gid
    }
}
